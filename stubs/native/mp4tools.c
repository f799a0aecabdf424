/*
 * Stand-in for libmp4tools.so, the native side of com.belroria.MP4Tools (the real library cuts and
 * merges MP4 video). There is no codec or muxer here:
 *  - mp4StssSize: the entry count of the first sync-sample table (moov/trak/mdia/minf/stbl/stss) in
 *    the file, 0 when the file has none, -1 when it can't be read.
 *  - tsfileFromMP4 / mergeMP4Files: each input's [start, end] ms range is taken as the same share of
 *    its bytes (the duration comes from the file's moov/mvhd); a range that covers the whole clip, or
 *    a file without a duration, copies the whole file. The pieces are written one after another to the
 *    output. direction, sizeRate and the silence flag are not applied.
 *    Returns 0 on success; -1 bad arguments, -2 an input can't be read, -3 the range is empty or past
 *    the end, -4 the output can't be written (a partial output is removed).
 */
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

static int read_u32(FILE *f, uint32_t *v) {
    unsigned char b[4];
    if (fread(b, 1, 4, f) != 4) return -1;
    *v = ((uint32_t) b[0] << 24) | ((uint32_t) b[1] << 16) | ((uint32_t) b[2] << 8) | b[3];
    return 0;
}

static int read_u64(FILE *f, uint64_t *v) {
    uint32_t hi, lo;
    if (read_u32(f, &hi) || read_u32(f, &lo)) return -1;
    *v = ((uint64_t) hi << 32) | lo;
    return 0;
}

/* Finds the first box of the given type in [pos, end); sets its payload start and its end. */
static int find_box(FILE *f, int64_t pos, int64_t end, const char *type, int64_t *payload, int64_t *box_end) {
    while (pos + 8 <= end) {
        uint32_t size32;
        char t[4];
        uint64_t size;
        int64_t header = 8;
        if (fseeko(f, pos, SEEK_SET) || read_u32(f, &size32) || fread(t, 1, 4, f) != 4) return -1;
        size = size32;
        if (size32 == 1) {
            if (read_u64(f, &size)) return -1;
            header = 16;
        } else if (size32 == 0) {
            size = (uint64_t) (end - pos);
        }
        if (size < (uint64_t) header || pos + (int64_t) size > end) return -1;
        if (memcmp(t, type, 4) == 0) {
            *payload = pos + header;
            *box_end = pos + (int64_t) size;
            return 0;
        }
        pos += (int64_t) size;
    }
    return -1;
}

static int64_t file_size(FILE *f) {
    if (fseeko(f, 0, SEEK_END)) return -1;
    return ftello(f);
}

/* Duration in ms from moov/mvhd, or -1. */
static int64_t duration_ms(FILE *f, int64_t size) {
    int64_t moov, moov_end, mvhd, mvhd_end;
    uint32_t vf, timescale, d32;
    uint64_t duration;
    if (find_box(f, 0, size, "moov", &moov, &moov_end)) return -1;
    if (find_box(f, moov, moov_end, "mvhd", &mvhd, &mvhd_end)) return -1;
    if (fseeko(f, mvhd, SEEK_SET) || read_u32(f, &vf)) return -1;
    if ((vf >> 24) == 1) {
        if (fseeko(f, 16, SEEK_CUR) || read_u32(f, &timescale) || read_u64(f, &duration)) return -1;
    } else {
        if (fseeko(f, 8, SEEK_CUR) || read_u32(f, &timescale) || read_u32(f, &d32)) return -1;
        duration = d32;
    }
    if (timescale == 0 || duration == 0) return -1;
    return (int64_t) (duration * 1000 / timescale);
}

static int stss_count(const char *path) {
    FILE *f = fopen(path, "rb");
    int64_t size, moov, moov_end, pos, trak, trak_end, a, a_end, b, b_end, c, c_end, stss, stss_end;
    uint32_t count = 0;
    int result = 0;
    if (!f) return -1;
    size = file_size(f);
    if (size < 0 || find_box(f, 0, size, "moov", &moov, &moov_end)) {
        fclose(f);
        return size < 0 ? -1 : 0;
    }
    for (pos = moov; find_box(f, pos, moov_end, "trak", &trak, &trak_end) == 0; pos = trak_end) {
        if (find_box(f, trak, trak_end, "mdia", &a, &a_end) == 0
                && find_box(f, a, a_end, "minf", &b, &b_end) == 0
                && find_box(f, b, b_end, "stbl", &c, &c_end) == 0
                && find_box(f, c, c_end, "stss", &stss, &stss_end) == 0
                && fseeko(f, stss + 4, SEEK_SET) == 0 && read_u32(f, &count) == 0) {
            result = (int) count;
            break;
        }
    }
    fclose(f);
    return result;
}

/* Appends the share of src for [start_ms, end_ms] to out. */
static int copy_range(const char *src, int start_ms, int end_ms, FILE *out) {
    FILE *in = fopen(src, "rb");
    int64_t size, dur, from = 0, to;
    char buf[65536];
    if (!in) return -2;
    size = file_size(in);
    if (size < 0) {
        fclose(in);
        return -2;
    }
    to = size;
    dur = duration_ms(in, size);
    if (start_ms < 0) start_ms = 0;
    if (dur > 0) {
        if (end_ms > dur) end_ms = (int) dur;
        if (start_ms >= end_ms) {
            fclose(in);
            return -3;
        }
        if (start_ms > 0 || end_ms < dur) {
            from = size * start_ms / dur;
            to = size * end_ms / dur;
        }
    } else if (end_ms <= start_ms) {
        fclose(in);
        return -3;
    }
    if (fseeko(in, from, SEEK_SET)) {
        fclose(in);
        return -2;
    }
    while (from < to) {
        size_t want = (size_t) (to - from < (int64_t) sizeof buf ? to - from : (int64_t) sizeof buf);
        size_t n = fread(buf, 1, want, in);
        if (n == 0) break;
        if (fwrite(buf, 1, n, out) != n) {
            fclose(in);
            return -4;
        }
        from += (int64_t) n;
    }
    fclose(in);
    return 0;
}

static int cut_files(JNIEnv *env, jobjectArray files, const jint *starts, const jint *ends, jsize n,
                     jstring outPath) {
    const char *outName;
    FILE *out;
    jsize i;
    int result = 0;
    if (outPath == NULL || n <= 0) return -1;
    outName = (*env)->GetStringUTFChars(env, outPath, NULL);
    out = fopen(outName, "wb");
    if (!out) {
        (*env)->ReleaseStringUTFChars(env, outPath, outName);
        return -4;
    }
    for (i = 0; i < n && result == 0; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        const char *src;
        if (s == NULL) {
            result = -1;
            break;
        }
        src = (*env)->GetStringUTFChars(env, s, NULL);
        result = copy_range(src, starts[i], ends[i], out);
        (*env)->ReleaseStringUTFChars(env, s, src);
        (*env)->DeleteLocalRef(env, s);
    }
    if (fclose(out) != 0 && result == 0) result = -4;
    if (result != 0) remove(outName);
    (*env)->ReleaseStringUTFChars(env, outPath, outName);
    return result;
}

JNIEXPORT jint JNICALL Java_com_belroria_MP4Tools_mp4StssSize(JNIEnv *env, jobject self, jstring file) {
    const char *path;
    int result;
    if (file == NULL) return -1;
    path = (*env)->GetStringUTFChars(env, file, NULL);
    result = stss_count(path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_belroria_MP4Tools_naGetHelloNDKStr(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "Hello from the mp4tools stand-in");
}

JNIEXPORT jint JNICALL Java_com_belroria_MP4Tools_tsfileFromMP4(JNIEnv *env, jobject self, jstring file,
        jint startTime, jint endTime, jstring outTsFilePath, jint direction, jint sizeRate) {
    jobjectArray files;
    int result;
    if (file == NULL) return -1;
    files = (*env)->NewObjectArray(env, 1, (*env)->GetObjectClass(env, file), file);
    result = cut_files(env, files, &startTime, &endTime, 1, outTsFilePath);
    (*env)->DeleteLocalRef(env, files);
    return result;
}

JNIEXPORT jint JNICALL Java_com_belroria_MP4Tools_mergeMP4Files(JNIEnv *env, jobject self,
        jobjectArray files, jintArray startTimes, jintArray endTimes, jstring outMp4File, jint direction) {
    jsize n;
    jint *starts, *ends;
    int result;
    if (files == NULL || startTimes == NULL || endTimes == NULL) return -1;
    n = (*env)->GetArrayLength(env, files);
    if ((*env)->GetArrayLength(env, startTimes) < n || (*env)->GetArrayLength(env, endTimes) < n) return -1;
    starts = (*env)->GetIntArrayElements(env, startTimes, NULL);
    ends = (*env)->GetIntArrayElements(env, endTimes, NULL);
    result = cut_files(env, files, starts, ends, n, outMp4File);
    (*env)->ReleaseIntArrayElements(env, startTimes, starts, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, endTimes, ends, JNI_ABORT);
    return result;
}
