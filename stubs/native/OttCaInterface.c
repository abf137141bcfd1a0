/*
 * Stand-in for the CA client library OttCaInterface (natives of com.huawei.ca.OTTCA).
 * No VMX, PlayReady or Novel server can be reached from here, so every registration and
 * licence request is refused: CA_ERR_PARAM when a needed value is missing, else CA_ERR_SERVER.
 * Parameters are kept as set; nothing is ever registered or licensed.
 */
#include <jni.h>
#include <string.h>
#include <pthread.h>

#define CA_ERR_PARAM (-2)
#define CA_ERR_SERVER (-3)
#define CA_ERR_NOT_REGISTERED (-4)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
/* PlayReady parameters by index: request header, custom data, server URL, whitelist */
static char drmPara[4][1024];
/* Novel server address and data */
static char novelPara[2][1024];

/* 1 when s is non-null and non-empty */
static int filled(JNIEnv *env, jstring s)
{
    return s != NULL && (*env)->GetStringUTFLength(env, s) > 0;
}

JNIEXPORT jstring JNICALL Java_com_huawei_ca_OTTCA_nativeGetOTTCAVer(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "OttCaInterface stand-in 1.0 (no CA server)");
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeRegVmx(JNIEnv *env, jclass cls, jstring server,
        jstring storePath, jstring companyName, jstring deviceId)
{
    if (!filled(env, server) || !filled(env, storePath) || !filled(env, companyName) || !filled(env, deviceId)) {
        return CA_ERR_PARAM;
    }
    return CA_ERR_SERVER;
}

JNIEXPORT void JNICALL Java_com_huawei_ca_OTTCA_nativeSetDrmPara(JNIEnv *env, jclass cls, jint para, jstring data)
{
    const char *s;
    if (para < 0 || para > 3 || data == NULL) {
        return;
    }
    s = (*env)->GetStringUTFChars(env, data, NULL);
    pthread_mutex_lock(&lock);
    strncpy(drmPara[para], s, sizeof(drmPara[para]) - 1);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, data, s);
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeJoinDomain(JNIEnv *env, jclass cls, jstring joinUrl,
        jstring strNT, jstring strHeader)
{
    return filled(env, joinUrl) ? CA_ERR_SERVER : CA_ERR_PARAM;
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeLeaveDomain(JNIEnv *env, jclass cls, jstring leaveUrl,
        jstring strNT, jstring strHeader)
{
    return filled(env, leaveUrl) ? CA_ERR_SERVER : CA_ERR_PARAM;
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeGetRootLicense(JNIEnv *env, jclass cls, jstring licenseUrl,
        jstring challengeData, jstring strHeader, jstring strCustomData)
{
    return filled(env, licenseUrl) && filled(env, challengeData) ? CA_ERR_SERVER : CA_ERR_PARAM;
}

/* The licence goes to the server URL set as parameter 2 */
JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeGetLicense(JNIEnv *env, jclass cls, jstring challengeData)
{
    int hasServer;
    pthread_mutex_lock(&lock);
    hasServer = drmPara[2][0] != 0;
    pthread_mutex_unlock(&lock);
    return hasServer && filled(env, challengeData) ? CA_ERR_SERVER : CA_ERR_PARAM;
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeSetNovelPara(JNIEnv *env, jclass cls, jint type,
        jbyteArray data, jshort len)
{
    if (type < 0 || type > 1 || data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)
            || len >= (jshort) sizeof(novelPara[type])) {
        return CA_ERR_PARAM;
    }
    pthread_mutex_lock(&lock);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) novelPara[type]);
    novelPara[type][len] = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeRegNovel(JNIEnv *env, jclass cls)
{
    int hasServer;
    pthread_mutex_lock(&lock);
    hasServer = novelPara[0][0] != 0;
    pthread_mutex_unlock(&lock);
    return hasServer ? CA_ERR_SERVER : CA_ERR_PARAM;
}

/* Registration never succeeds, so there is nothing to unregister */
JNIEXPORT jint JNICALL Java_com_huawei_ca_OTTCA_nativeUnReg(JNIEnv *env, jclass cls)
{
    return CA_ERR_NOT_REGISTERED;
}
