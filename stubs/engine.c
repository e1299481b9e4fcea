/*
 * Stand-in for the game's native engine (not rebuilt here). The build compiles this file into
 * the six libraries that the game application and the game activity load. It defines the JNI
 * function of every native method of the Java side; each reports what it received through
 * android.util.Log under the tag "Engine".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, text));
}

static void reportString(JNIEnv *env, const char *format, jstring value, int number)
{
	char text[1024];
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	snprintf(text, sizeof text, format, chars ? chars : "null", number);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	report(env, text);
}

JNIEXPORT void JNICALL Java_com_welberex_Billing_ResponseHandler_nativeOnProductPurchased(
		JNIEnv *env, jclass cls, jstring product, jint state, jstring field)
{
	reportString(env, "nativeOnProductPurchased %s state %d", product, state);
	reportString(env, "nativeOnProductPurchased field %s", field, 0);
}

JNIEXPORT void JNICALL Java_com_welberex_Billing_ResponseHandler_nativeOnProductRestored(
		JNIEnv *env, jclass cls, jstring product, jint state)
{
	reportString(env, "nativeOnProductRestored %s state %d", product, state);
}

JNIEXPORT void JNICALL Java_com_welberex_Billing_ResponseHandler_nativeOnProductError(
		JNIEnv *env, jclass cls, jstring message)
{
	reportString(env, "nativeOnProductError %s", message, 0);
}

JNIEXPORT void JNICALL Java_com_welberex_JNICallback_InvokeMe(JNIEnv *env, jobject callback, jobject values)
{
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;");
	jstring text = values ? (jstring) (*env)->CallObjectMethod(env, values, toString) : NULL;
	reportString(env, "InvokeMe %s", text, 0);
}
