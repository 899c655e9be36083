/*
 * Stand-in for the maker's native library AesEncryptLib, which can't be had here: the JNI
 * getKey/getIv of com.mitano.userplatform.common.AesUtils. It returns a made-up 16-character key
 * and IV (not the maker's) so the AES requests can be built and read; the stub server
 * (stubs/server/java/stubserver/UserPlatformRoutes.java) holds the same two values.
 */
#include <jni.h>

static const char *STAND_IN_KEY = "stand-in-key-16b";
static const char *STAND_IN_IV = "stand-in-iv-16by";

JNIEXPORT jstring JNICALL
Java_com_mitano_userplatform_common_AesUtils_getKey(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, STAND_IN_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_mitano_userplatform_common_AesUtils_getIv(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, STAND_IN_IV);
}
