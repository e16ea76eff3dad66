/*
 * Stand-in for the native game (libgame.so): the game's C++ side can't be had here. Each native
 * method that the Java/Kotlin code declares prints one line with its name and arguments, through
 * System.out so that it lands in the same stream as the rest of the app's output.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
        (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* The text of a Java string, to be handed back with release(). */
static const char *chars(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

#define NO_ARGS(cls, name) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self) { say(env, "native " #name "()"); }

NO_ARGS(com_quanevo_dominiclub_Helper_00024staticFields, addResCallback)
NO_ARGS(com_quanevo_dominiclub_Helper_00024staticFields, subResCallback)
NO_ARGS(com_quanevo_dominiclub_Helper_00024staticFields, onInitDCClub)
NO_ARGS(com_quanevo_dominiclub_Helper_00024staticFields, onDominiClubInfoUpdatedInternal)
NO_ARGS(com_quanevo_dominiclub_Helper_00024staticFields, sendLocalBallanceCallback)
NO_ARGS(com_quanevo_dominiclub_DCActivity, onDominiClubClosedCallback)
NO_ARGS(com_quanevo_dominiclub_DCActivity, onLoginCallback)
NO_ARGS(com_quanevo_dominiclub_DCActivity, onRegistrationCallback)

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_onEventAnalyticSystem(
    JNIEnv *env, jobject self, jstring name, jstring value)
{
    const char *n = chars(env, name), *v = chars(env, value);
    say(env, "native onEventAnalyticSystem(%s, %s)", n, v);
    release(env, name, n);
    release(env, value, v);
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_Helper_00024staticFields_onEventAnalyticSystemOnce(
    JNIEnv *env, jobject self, jstring key, jstring name, jstring value)
{
    const char *k = chars(env, key), *n = chars(env, name), *v = chars(env, value);
    say(env, "native onEventAnalyticSystemOnce(%s, %s, %s)", k, n, v);
    release(env, key, k);
    release(env, name, n);
    release(env, value, v);
}

static void request_result(JNIEnv *env, const char *name, jlong callback, jstring text)
{
    const char *t = chars(env, text);
    say(env, "native %s(0x%llx, %s)", name, (unsigned long long) callback, t);
    release(env, text, t);
}

JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_server_AndroidServerHelper_00024staticFields_onRequestComplete(
    JNIEnv *env, jobject self, jlong callback, jstring result)
{
    request_result(env, "onRequestComplete", callback, result);
}

JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_server_AndroidServerHelper_00024staticFields_onRequestError(
    JNIEnv *env, jobject self, jlong callback, jstring error)
{
    request_result(env, "onRequestError", callback, error);
}

JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_GameActivity_nativeCheckPurchase(
    JNIEnv *env, jobject self, jint resultCode, jobjectArray billingInfo)
{
    if (billingInfo == NULL) {
        say(env, "native nativeCheckPurchase(%d, null)", resultCode);
        return;
    }
    jstring product = (jstring) (*env)->GetObjectArrayElement(env, billingInfo, 0);
    const char *p = chars(env, product);
    say(env, "native nativeCheckPurchase(%d, [%s])", resultCode, p);
    release(env, product, p);
}
