/*
 * Stand-in for the VR 360 renderer library VrInterface (natives of com.huawei.vr.VRInterface).
 * It keeps the state its calls set: the output surface from create, the SurfaceTexture it hands
 * out for the decoder to draw into (released by destroy), the field of view and the view
 * direction, which setRotate moves by the given increments once started (yaw wraps at 360
 * degrees, pitch stays within -90..90) and logs under the tag VRInterface. Nothing is drawn.
 */
#include <jni.h>
#include <stdio.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject surface;
static jobject texture;
static int created;
static int textureNames;
static float fov[2];
static float yaw, pitch;

JNIEXPORT void JNICALL Java_com_huawei_vr_VRInterface_create(JNIEnv *env, jclass cls, jobject out)
{
    pthread_mutex_lock(&lock);
    if (surface != NULL) {
        (*env)->DeleteGlobalRef(env, surface);
    }
    surface = out != NULL ? (*env)->NewGlobalRef(env, out) : NULL;
    created = 1;
    yaw = pitch = 0;
    pthread_mutex_unlock(&lock);
}

/* Returns a new android.graphics.SurfaceTexture for the decoder, or null before create */
JNIEXPORT jobject JNICALL Java_com_huawei_vr_VRInterface_addCallbackAndStart(JNIEnv *env, jclass cls)
{
    jclass stClass;
    jobject st;
    pthread_mutex_lock(&lock);
    if (!created) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    stClass = (*env)->FindClass(env, "android/graphics/SurfaceTexture");
    st = stClass == NULL ? NULL
            : (*env)->NewObject(env, stClass, (*env)->GetMethodID(env, stClass, "<init>", "(I)V"), ++textureNames);
    if (st != NULL) {
        if (texture != NULL) {
            (*env)->DeleteGlobalRef(env, texture);
        }
        texture = (*env)->NewGlobalRef(env, st);
    }
    pthread_mutex_unlock(&lock);
    return st;
}

JNIEXPORT void JNICALL Java_com_huawei_vr_VRInterface_destroy(JNIEnv *env, jclass cls)
{
    jobject st;
    pthread_mutex_lock(&lock);
    st = texture;
    texture = NULL;
    if (surface != NULL) {
        (*env)->DeleteGlobalRef(env, surface);
        surface = NULL;
    }
    created = 0;
    pthread_mutex_unlock(&lock);
    if (st != NULL) {
        jclass stClass = (*env)->GetObjectClass(env, st);
        (*env)->CallVoidMethod(env, st, (*env)->GetMethodID(env, stClass, "release", "()V"));
        (*env)->DeleteGlobalRef(env, st);
    }
}

JNIEXPORT void JNICALL Java_com_huawei_vr_VRInterface_setFov(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    pthread_mutex_lock(&lock);
    fov[0] = x;
    fov[1] = y;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_huawei_vr_VRInterface_setRotate(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    char msg[96];
    jclass log;
    pthread_mutex_lock(&lock);
    if (texture == NULL) {
        snprintf(msg, sizeof(msg), "rotate ignored: renderer not started");
    } else {
        yaw += x;
        yaw -= 360.0f * (long) (yaw / 360.0f);
        if (yaw < 0) {
            yaw += 360.0f;
        }
        pitch += y;
        pitch = pitch > 90.0f ? 90.0f : (pitch < -90.0f ? -90.0f : pitch);
        snprintf(msg, sizeof(msg), "rotate yaw:%.1f pitch:%.1f", yaw, pitch);
    }
    pthread_mutex_unlock(&lock);
    log = (*env)->FindClass(env, "android/util/Log");
    if (log != NULL) {
        (*env)->CallStaticIntMethod(env, log, (*env)->GetStaticMethodID(env, log, "i",
                "(Ljava/lang/String;Ljava/lang/String;)I"), (*env)->NewStringUTF(env, "VRInterface"),
                (*env)->NewStringUTF(env, msg));
    }
}
