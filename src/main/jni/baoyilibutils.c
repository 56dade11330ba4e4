/*
 * libbaoyilibutils: com.wellelor.jni.BaoyiLibUtils.getLibKey, the AES key (16 bytes, AES-128)
 * with which the news and radio data are encrypted (AES/ECB/PKCS5Padding over the key's bytes).
 * The stand-in server encrypts its answers with the same key.
 */
#include <jni.h>

static const char LIB_KEY[] = "wellelorHappyKey";

JNIEXPORT jstring JNICALL Java_com_wellelor_jni_BaoyiLibUtils_getLibKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, LIB_KEY);
}
