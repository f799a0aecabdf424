/*
 * Stand-in for libijkffmpeg.so, the ffmpeg build that com.zennerel.merge loads before
 * libffmpeg_merge.so. Nothing in Java calls into it directly, so it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
