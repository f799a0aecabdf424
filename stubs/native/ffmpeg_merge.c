/*
 * Stand-in for libffmpeg_merge.so, the native side of com.zennerel.merge (the real library joins
 * clips and mixes a sound track with ffmpeg). There is no codec or muxer here:
 *  - ffmpeg_merge(cmd, out): cmd lists clips as "path:start:length;path:start:length..."; the clip
 *    files are written one after another, whole, to out.
 *  - ffmpeg_av_merge(first, second, out): the two files are written one after another to out.
 * Returns 0 on success; -1 bad arguments, -2 an input can't be read, -4 the output can't be written
 * (a partial output is removed).
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int append_file(const char *src, FILE *out) {
    char buf[65536];
    size_t n;
    FILE *in = fopen(src, "rb");
    if (!in) return -2;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            fclose(in);
            return -4;
        }
    }
    fclose(in);
    return 0;
}

/* Writes the ';'-separated clips of list (each "path:start:length", or just "path") to outName. */
static int join(char *list, const char *outName) {
    int result = 0, clips = 0;
    char *item, *rest = list;
    FILE *out = fopen(outName, "wb");
    if (!out) return -4;
    while (result == 0 && (item = strsep(&rest, ";")) != NULL) {
        char *colon;
        int i;
        if (*item == '\0') continue;
        for (i = 0; i < 2 && (colon = strrchr(item, ':')) != NULL; i++) {
            *colon = '\0';
        }
        result = append_file(item, out);
        clips++;
    }
    if (fclose(out) != 0 && result == 0) result = -4;
    if (result == 0 && clips == 0) result = -1;
    if (result != 0) remove(outName);
    return result;
}

JNIEXPORT jint JNICALL Java_com_zennerel_merge_ffmpeg_1merge(JNIEnv *env, jobject self, jstring cmd, jstring tag) {
    const char *c, *o;
    char *list;
    int result;
    if (cmd == NULL || tag == NULL) return -1;
    c = (*env)->GetStringUTFChars(env, cmd, NULL);
    o = (*env)->GetStringUTFChars(env, tag, NULL);
    list = strdup(c);
    result = list ? join(list, o) : -1;
    free(list);
    (*env)->ReleaseStringUTFChars(env, cmd, c);
    (*env)->ReleaseStringUTFChars(env, tag, o);
    return result;
}

JNIEXPORT jint JNICALL Java_com_zennerel_merge_ffmpeg_1av_1merge(JNIEnv *env, jobject self,
        jstring videoFilePath, jstring audioFilePath, jstring outputPath) {
    const char *v, *a, *o;
    FILE *out;
    int result;
    if (videoFilePath == NULL || audioFilePath == NULL || outputPath == NULL) return -1;
    v = (*env)->GetStringUTFChars(env, videoFilePath, NULL);
    a = (*env)->GetStringUTFChars(env, audioFilePath, NULL);
    o = (*env)->GetStringUTFChars(env, outputPath, NULL);
    out = fopen(o, "wb");
    if (!out) {
        result = -4;
    } else {
        result = append_file(v, out);
        if (result == 0) result = append_file(a, out);
        if (fclose(out) != 0 && result == 0) result = -4;
        if (result != 0) remove(o);
    }
    (*env)->ReleaseStringUTFChars(env, videoFilePath, v);
    (*env)->ReleaseStringUTFChars(env, audioFilePath, a);
    (*env)->ReleaseStringUTFChars(env, outputPath, o);
    return result;
}
