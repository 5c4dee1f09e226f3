/*
 * Stand-in for the native record and playback library that DllLoader loads
 * and NativeAudio declares: it stands for the sound device.  Its microphone
 * reads the bytes of the file named by AUDIO_MIC_FILE (silence after its
 * end), its speaker appends what it plays to the file named by
 * AUDIO_SPEAKER_FILE; both are paced in real time at the given rate.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define VERSION 475

static FILE *mic;
static FILE *speaker;

JNIEXPORT jint JNICALL Java_NativeAudio_GetVersion(JNIEnv *env, jclass cls)
{
    return VERSION;
}

JNIEXPORT void JNICALL Java_NativeAudio_delete16k(JNIEnv *env, jobject obj)
{
    if (mic)
        fclose(mic);
    if (speaker)
        fclose(speaker);
    mic = speaker = NULL;
}

JNIEXPORT jboolean JNICALL Java_NativeAudio_new16k(JNIEnv *env, jobject obj)
{
    const char *micPath = getenv("AUDIO_MIC_FILE");
    const char *speakerPath = getenv("AUDIO_SPEAKER_FILE");

    Java_NativeAudio_delete16k(env, obj);
    if (micPath)
        mic = fopen(micPath, "rb");
    if (speakerPath)
        speaker = fopen(speakerPath, "ab");
    if (mic && speaker)
        return JNI_TRUE;
    Java_NativeAudio_delete16k(env, obj);
    return JNI_FALSE;
}

/* waits as long as len bytes last at rate bytes a second, and returns the
   block's level: its peak, the bytes taken as signed samples, from 0 to 100 */
static jint pace(const signed char *block, jint len, jint rate)
{
    jint i, peak = 0;

    for (i = 0; i < len; i++) {
        jint d = abs(block[i]);
        if (d > peak)
            peak = d;
    }
    usleep((useconds_t) ((long long) len * 1000000 / rate));
    return peak * 100 / 128;
}

JNIEXPORT jint JNICALL Java_NativeAudio_record(JNIEnv *env, jobject obj, jbyteArray block, jint len, jint rate)
{
    signed char *buf = malloc(len);
    size_t n = mic ? fread(buf, 1, len, mic) : 0;
    jint level;

    memset(buf + n, 0, len - n);
    (*env)->SetByteArrayRegion(env, block, 0, len, (jbyte *) buf);
    level = pace(buf, len, rate);
    free(buf);
    return level;
}

JNIEXPORT jint JNICALL Java_NativeAudio_play(JNIEnv *env, jobject obj, jbyteArray block, jint len, jint rate)
{
    signed char *buf = malloc(len);
    jint level;

    (*env)->GetByteArrayRegion(env, block, 0, len, (jbyte *) buf);
    if (speaker) {
        fwrite(buf, 1, len, speaker);
        fflush(speaker);
    }
    level = pace(buf, len, rate);
    free(buf);
    return level;
}
