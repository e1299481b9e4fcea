/*
 * Stand-in for the game's native engine (not rebuilt here). The build compiles this file into
 * the six libraries that the game application and the game activity load. It defines the JNI
 * function of every native method of the Java side; each reports what it received through
 * android.util.Log under the tag "Engine".
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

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

/* A bundle being written, and the bundles that hold it. */
struct holders {
	jobject bundle;
	const struct holders *outer;
};

static void append(JNIEnv *env, char *text, size_t size, const char *part, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	size_t used = strlen(text);
	snprintf(text + used, size - used, "%s", chars ? chars : part);
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Writes Bundle[{key=value, ...}]; a bundle inside itself is written as (holder), not again. */
static void describe(JNIEnv *env, const struct holders *bundle, char *text, size_t size)
{
	jclass bundles = (*env)->FindClass(env, "android/os/Bundle");
	jclass strings = (*env)->FindClass(env, "java/lang/String");
	jobject keySet = (*env)->CallObjectMethod(env, bundle->bundle,
			(*env)->GetMethodID(env, bundles, "keySet", "()Ljava/util/Set;"));
	jobjectArray keys = (jobjectArray) (*env)->CallObjectMethod(env, keySet,
			(*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/Set"), "toArray", "()[Ljava/lang/Object;"));
	jmethodID get = (*env)->GetMethodID(env, bundles, "get", "(Ljava/lang/String;)Ljava/lang/Object;");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, strings, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	append(env, text, size, "Bundle[{", NULL);
	for (jsize i = 0; i < (*env)->GetArrayLength(env, keys); i++) {
		jstring key = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
		jobject value = (*env)->CallObjectMethod(env, bundle->bundle, get, key);
		const struct holders *holder = bundle;
		while (holder && !(*env)->IsSameObject(env, value, holder->bundle))
			holder = holder->outer;
		append(env, text, size, i ? ", " : "", NULL);
		append(env, text, size, "", key);
		append(env, text, size, "=", NULL);
		if (holder) {
			append(env, text, size, "(holder)", NULL);
		} else if (value && (*env)->IsInstanceOf(env, value, bundles)) {
			struct holders inner = { value, bundle };
			describe(env, &inner, text, size);
		} else {
			append(env, text, size, "", (jstring) (*env)->CallStaticObjectMethod(env, strings, valueOf, value));
		}
	}
	append(env, text, size, "}]", NULL);
}

JNIEXPORT void JNICALL Java_com_welberex_JNICallback_InvokeMe(JNIEnv *env, jobject callback, jobject values)
{
	char text[4096] = "InvokeMe ";
	struct holders bundle = { values, NULL };
	if (values)
		describe(env, &bundle, text, sizeof text);
	else
		append(env, text, sizeof text, "null", NULL);
	report(env, text);
}
