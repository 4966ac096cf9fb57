/*
 * Stand-in for the native game library libdoodle-everything. It implements every native method
 * of OFAndroidApp, GameService and HelperLayouts, keeps no game logic, and hands each call, as
 * one line of text with its arguments, to com.dalbelio.engine.EngineLog. It has no image
 * decoder: openImage answers callbackOpenImage with no image.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define APP(name) Java_com_dalbelio_openframeworks_OFAndroidApp_##name
#define SERVICE(name) Java_com_dalbelio_doodleeverything_GameService_##name
#define LAYOUTS(name) Java_com_dalbelio_Utils_HelperLayouts_##name

static void send(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "com/dalbelio/engine/EngineLog");
    jmethodID call = (*env)->GetStaticMethodID(env, log, "call", "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, log, call, (*env)->NewStringUTF(env, line));
}

static void say(JNIEnv *env, const char *format, ...)
{
    char line[8192];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    send(env, line);
}

/* Text of a Java string into buf, "null" for null. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static const char *yes(jboolean b) { return b ? "true" : "false"; }

#define ARGS char a1[4096]; char a2[4096]; char a3[4096]; (void) a1; (void) a2; (void) a3
#define T(n, s) text(env, s, a##n, sizeof a##n)

/* OFAndroidApp */
JNIEXPORT void JNICALL APP(init)(JNIEnv *env, jclass c, jobject activity, jstring docPath)
{ ARGS; say(env, "init(%s, %s)", activity ? "activity" : "null", T(1, docPath)); }
JNIEXPORT void JNICALL APP(destroy)(JNIEnv *env, jclass c) { say(env, "destroy()"); }
JNIEXPORT void JNICALL APP(pause)(JNIEnv *env, jclass c) { say(env, "pause()"); }
JNIEXPORT void JNICALL APP(resume)(JNIEnv *env, jclass c, jboolean fromAlarm)
{ say(env, "resume(%s)", yes(fromAlarm)); }
JNIEXPORT void JNICALL APP(surfaceCreated)(JNIEnv *env, jclass c, jboolean fromBackground)
{ say(env, "surfaceCreated(%s)", yes(fromBackground)); }
JNIEXPORT void JNICALL APP(surfaceChanged)(JNIEnv *env, jclass c, jint w, jint h)
{ say(env, "surfaceChanged(%d, %d)", w, h); }
JNIEXPORT void JNICALL APP(render)(JNIEnv *env, jclass c) { say(env, "render()"); }
JNIEXPORT void JNICALL APP(touchMoved)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{ say(env, "touchMoved(%d, %g, %g)", id, x, y); }
JNIEXPORT void JNICALL APP(touchDown)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{ say(env, "touchDown(%d, %g, %g)", id, x, y); }
JNIEXPORT void JNICALL APP(touchUp)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y)
{ say(env, "touchUp(%d, %g, %g)", id, x, y); }
JNIEXPORT void JNICALL APP(playerCompleted)(JNIEnv *env, jclass c, jlong player)
{ say(env, "playerCompleted(%lld)", (long long) player); }
JNIEXPORT jboolean JNICALL APP(backPressed)(JNIEnv *env, jclass c)
{ say(env, "backPressed()"); return JNI_FALSE; }

/* GameService: the size, then the bytes as text (other than printable ASCII as \xNN). */
JNIEXPORT void JNICALL SERVICE(loadResourceCallback)(JNIEnv *env, jclass c, jlong opaque, jbyteArray data, jint size)
{
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    char *line = malloc(64 + 4 * (size_t) size);
    int at = sprintf(line, "loadResourceCallback(%lld, %d, ", (long long) opaque, size);
    for (jint i = 0; i < size; i++) {
        unsigned char b = (unsigned char) bytes[i];
        at += (b >= 32 && b < 127 && b != '\\') ? sprintf(line + at, "%c", b) : sprintf(line + at, "\\x%02x", b);
    }
    sprintf(line + at, ")");
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    send(env, line);
    free(line);
}
JNIEXPORT void JNICALL SERVICE(buyManaCallbackExternalInAppSystem)(JNIEnv *env, jclass c, jlong opaque, jboolean isBuy)
{ say(env, "buyManaCallbackExternalInAppSystem(%lld, %s)", (long long) opaque, yes(isBuy)); }
JNIEXPORT jboolean JNICALL SERVICE(isSplashScreenActive)(JNIEnv *env, jclass c)
{ say(env, "isSplashScreenActive()"); return JNI_FALSE; }
JNIEXPORT void JNICALL SERVICE(buyInAppCallback)(JNIEnv *env, jclass c, jlong opaque, jstring receipt, jboolean success, jstring error, jstring inAppId)
{ ARGS; say(env, "buyInAppCallback(%lld, %s, %s, %s, %s)", (long long) opaque, T(1, receipt), yes(success), T(2, error), T(3, inAppId)); }
JNIEXPORT void JNICALL SERVICE(consumeInAppCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean success, jstring error)
{ ARGS; say(env, "consumeInAppCallback(%lld, %s, %s)", (long long) opaque, yes(success), T(1, error)); }
JNIEXPORT void JNICALL SERVICE(retrievePriceListCallback)(JNIEnv *env, jclass c, jstring prices, jlong opaque)
{ ARGS; say(env, "retrievePriceListCallback(%s, %lld)", T(1, prices), (long long) opaque); }
JNIEXPORT void JNICALL SERVICE(retrievePurchasesCallback)(JNIEnv *env, jclass c, jstring items, jlong opaque)
{ ARGS; say(env, "retrievePurchasesCallback(%s, %lld)", T(1, items), (long long) opaque); }
JNIEXPORT void JNICALL SERVICE(connectToSocialNetworkCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isConnect)
{ say(env, "connectToSocialNetworkCallback(%lld, %s)", (long long) opaque, yes(isConnect)); }
JNIEXPORT void JNICALL SERVICE(connectFacebookCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isConnect, jstring id, jstring token, jstring mail)
{ ARGS; say(env, "connectFacebookCallback(%lld, %s, %s, %s, %s)", (long long) opaque, yes(isConnect), T(1, id), T(2, token), T(3, mail)); }
JNIEXPORT void JNICALL SERVICE(shareFacebookCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isShare)
{ say(env, "shareFacebookCallback(%lld, %s)", (long long) opaque, yes(isShare)); }
JNIEXPORT void JNICALL SERVICE(checkLikeFacebookCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isLike, jstring msg)
{ ARGS; say(env, "checkLikeFacebookCallback(%lld, %s, %s)", (long long) opaque, yes(isLike), T(1, msg)); }
JNIEXPORT void JNICALL SERVICE(connectTwitterCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isConnect, jstring id)
{ ARGS; say(env, "connectTwitterCallback(%lld, %s, %s)", (long long) opaque, yes(isConnect), T(1, id)); }
JNIEXPORT void JNICALL SERVICE(shareTwitterCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isShare)
{ say(env, "shareTwitterCallback(%lld, %s)", (long long) opaque, yes(isShare)); }
JNIEXPORT void JNICALL SERVICE(checkFollowTwitterCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isFollow, jstring msg)
{ ARGS; say(env, "checkFollowTwitterCallback(%lld, %s, %s)", (long long) opaque, yes(isFollow), T(1, msg)); }
JNIEXPORT void JNICALL SERVICE(connectToGooglePlusCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isConnect, jstring id)
{ ARGS; say(env, "connectToGooglePlusCallback(%lld, %s, %s)", (long long) opaque, yes(isConnect), T(1, id)); }
JNIEXPORT void JNICALL SERVICE(shareToGooglePlusCallback)(JNIEnv *env, jclass c, jlong opaque, jboolean isConnect)
{ say(env, "shareToGooglePlusCallback(%lld, %s)", (long long) opaque, yes(isConnect)); }
JNIEXPORT void JNICALL SERVICE(checkLicensingCallback)(JNIEnv *env, jclass c, jboolean success)
{ say(env, "checkLicensingCallback(%s)", yes(success)); }
JNIEXPORT void JNICALL SERVICE(forceCheckBonusCallback)(JNIEnv *env, jclass c, jstring data)
{ ARGS; say(env, "forceCheckBonusCallback(%s)", T(1, data)); }
JNIEXPORT void JNICALL SERVICE(updateMusicSettingCallback)(JNIEnv *env, jclass c) { say(env, "updateMusicSettingCallback()"); }
JNIEXPORT void JNICALL SERVICE(endShowAdCallback)(JNIEnv *env, jclass c, jstring data)
{ ARGS; say(env, "endShowAdCallback(%s)", T(1, data)); }
JNIEXPORT void JNICALL SERVICE(turnMusicOffCallback)(JNIEnv *env, jclass c) { say(env, "turnMusicOffCallback()"); }

/* HelperLayouts */
JNIEXPORT void JNICALL LAYOUTS(start)(JNIEnv *env, jclass c, jboolean load) { say(env, "start(%s)", yes(load)); }
JNIEXPORT void JNICALL LAYOUTS(end)(JNIEnv *env, jclass c, jboolean load) { say(env, "end(%s)", yes(load)); }
JNIEXPORT void JNICALL LAYOUTS(openImage)(JNIEnv *env, jobject layouts, jobject manager, jstring fileName)
{
    ARGS;
    say(env, "openImage(%s)", T(1, fileName));
    jmethodID answer = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, layouts), "callbackOpenImage", "(II[I)V");
    (*env)->CallVoidMethod(env, layouts, answer, 0, 0, NULL);
}
