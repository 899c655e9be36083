/*
 * Stand-in for the maker's native library KeySecurity, which can't be had here: the JNI
 * generateSign of com.mitano.security.SecurityUtil. It holds no key. The signature is a plain
 * digest of its input: FNV-1a 64 over the bytes of signAll in decimal, ':' and the input string,
 * written as 16 lower-case hex digits. In Java:
 *   long h = 0xcbf29ce484222325L;
 *   for (byte b : (signAll + ":" + input).getBytes(UTF_8)) { h ^= b & 0xff; h *= 0x100000001b3L; }
 *   String.format("%016x", h)
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv1a(uint64_t h, const char *bytes) {
    for (; *bytes; bytes++) {
        h ^= (unsigned char) *bytes;
        h *= 0x100000001b3ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL
Java_com_mitano_security_SecurityUtil_generateSign(JNIEnv *env, jclass clazz, jobject context,
                                                    jint signAll, jstring onlyInfo) {
    char prefix[16];
    char hex[17];
    const char *input = onlyInfo == NULL ? "" : (*env)->GetStringUTFChars(env, onlyInfo, NULL);
    snprintf(prefix, sizeof prefix, "%d:", (int) signAll);
    uint64_t h = fnv1a(fnv1a(0xcbf29ce484222325ULL, prefix), input);
    if (onlyInfo != NULL) {
        (*env)->ReleaseStringUTFChars(env, onlyInfo, input);
    }
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}
