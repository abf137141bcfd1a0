/*
 * Stand-in for the dongle player device library DonglePlayer (natives of
 * com.huawei.dongleplayer.DonglePlayer). It keeps the state its calls set: status and position
 * (ms) follow start/pause/resume/seek/close and the position advances with the clock while
 * playing. The duration is the sum of the #EXTINF entries when the video URL names a local
 * playlist file (path or file://), else 0 (unknown); a known duration ends play at its end.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <pthread.h>

enum { STOP = 0, PLAY = 1, PAUSE = 3, EOS = 4 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int status = STOP;
static long long basePos; /* position when play last (re)started or when paused */
static long long playSince; /* clock at that moment */
static int duration;
static int winRect[4];

static long long nowMs(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* current position; moves to EOS when a known duration is reached. Call with lock held */
static long long position(void)
{
    long long pos = basePos;
    if (status == PLAY) {
        pos += nowMs() - playSince;
        if (duration > 0 && pos >= duration) {
            status = EOS;
            basePos = duration;
            pos = duration;
        }
    }
    return pos;
}

static int playlistDuration(const char *url)
{
    char line[1024];
    double total = 0;
    FILE *f;
    if (strncmp(url, "file://", 7) == 0) {
        url += 7;
    }
    f = fopen(url, "r");
    if (f == NULL) {
        return 0;
    }
    while (fgets(line, sizeof(line), f) != NULL) {
        if (strncmp(line, "#EXTINF:", 8) == 0) {
            total += atof(line + 8);
        }
    }
    fclose(f);
    return (int) (total * 1000 + 0.5);
}

JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1start(JNIEnv *env, jclass cls,
        jstring vurl, jstring aurl, jstring username, jstring password)
{
    int d = 0;
    if (vurl != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, vurl, NULL);
        d = playlistDuration(s);
        (*env)->ReleaseStringUTFChars(env, vurl, s);
    }
    pthread_mutex_lock(&lock);
    duration = d;
    basePos = 0;
    playSince = nowMs();
    status = PLAY;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1close(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    status = STOP;
    basePos = 0;
    duration = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1pause(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    basePos = position();
    if (status == PLAY) {
        status = PAUSE;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1resume(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (status == PAUSE) {
        status = PLAY;
        playSince = nowMs();
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1set_1win_1rect(JNIEnv *env,
        jclass cls, jint x, jint y, jint height, jint width)
{
    pthread_mutex_lock(&lock);
    winRect[0] = x;
    winRect[1] = y;
    winRect[2] = height;
    winRect[3] = width;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1get_1duration(JNIEnv *env,
        jclass cls)
{
    int d;
    pthread_mutex_lock(&lock);
    d = status == STOP ? 0 : duration;
    pthread_mutex_unlock(&lock);
    return d;
}

JNIEXPORT jint JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1get_1player_1status(JNIEnv *env,
        jclass cls)
{
    int s;
    pthread_mutex_lock(&lock);
    position();
    s = status;
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1get_1player_1position(JNIEnv *env,
        jclass cls)
{
    long long pos;
    pthread_mutex_lock(&lock);
    pos = position();
    pthread_mutex_unlock(&lock);
    return (jint) pos;
}

/* Seeking works while playing, paused or ended; the target is kept within the duration */
JNIEXPORT void JNICALL Java_com_huawei_dongleplayer_DonglePlayer_native_1dongle_1seek(JNIEnv *env, jclass cls,
        jint time)
{
    pthread_mutex_lock(&lock);
    if (status != STOP) {
        basePos = time < 0 ? 0 : (duration > 0 && time > duration ? duration : time);
        playSince = nowMs();
        if (status == EOS && basePos < duration) {
            status = PLAY;
        }
    }
    pthread_mutex_unlock(&lock);
}
