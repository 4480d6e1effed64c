/*
 * Stand-in for the native game engine (libmango), which is not part of this project.
 * Every native method the Java side declares is here; each prints its name and arguments on
 * one line to standard output and, when the environment variable MANGO_ENGINE_LOG names a
 * file, appends the same line there so that a test can read what the engine received.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void out(const char *fmt, ...) {
    char line[2048];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    printf("%s\n", line);
    fflush(stdout);
    const char *path = getenv("MANGO_ENGINE_LOG");
    if (path && *path) {
        FILE *f = fopen(path, "a");
        if (f) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
}

/* The characters of a Java string; "" for null. Release with str_free. */
static const char *str(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void str_free(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* com.tordetix.mango.ndk.NDKMain */
JNIEXPORT void JNICALL Java_com_tordetix_mango_ndk_NDKMain_gmaininitialization(JNIEnv *env, jclass cls,
        jint width, jint height, jstring path, jstring imei, jstring uiModel, jstring version,
        jstring apkPath, jstring mac, jstring serial) {
    const char *a = str(env, path), *b = str(env, imei), *c = str(env, uiModel), *d = str(env, version),
               *e = str(env, apkPath), *f = str(env, mac), *g = str(env, serial);
    out("gmaininitialization %d %d %s %s %s %s %s %s %s", width, height, a, b, c, d, e, f, g);
    str_free(env, path, a); str_free(env, imei, b); str_free(env, uiModel, c); str_free(env, version, d);
    str_free(env, apkPath, e); str_free(env, mac, f); str_free(env, serial, g);
}

JNIEXPORT void JNICALL Java_com_tordetix_mango_ndk_NDKMain_gmaindestroy(JNIEnv *env, jclass cls) {
    out("gmaindestroy");
}

JNIEXPORT void JNICALL Java_com_tordetix_mango_ndk_NDKMain_phonemodel(JNIEnv *env, jclass cls, jstring model) {
    const char *m = str(env, model);
    out("phonemodel %s", m);
    str_free(env, model, m);
}

/* com.tordetix.android.Activity.XuanYuanActivity */
JNIEXPORT void JNICALL Java_com_tordetix_android_Activity_XuanYuanActivity_loginResult(JNIEnv *env, jclass cls,
        jint result, jstring user, jstring token) {
    const char *u = str(env, user), *t = str(env, token);
    out("loginResult %d %s %s", result, u, t);
    str_free(env, user, u); str_free(env, token, t);
}

JNIEXPORT void JNICALL Java_com_tordetix_android_Activity_XuanYuanActivity_addEvent(JNIEnv *env, jobject self,
        jint key, jint value, jboolean mainThread) {
    out("addEvent %d %d %s", key, value, mainThread ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_tordetix_android_Activity_XuanYuanActivity_sendKeyPressed(JNIEnv *env, jobject self, jint key) {
    out("sendKeyPressed %d", key);
}

JNIEXPORT void JNICALL Java_com_tordetix_android_Activity_XuanYuanActivity_setPhoneMode(JNIEnv *env, jobject self, jint mode) {
    out("setPhoneMode %d", mode);
}

/* com.tordetix.mango.GameView and GameSurfaceView: gmainloop runs every frame, so it is counted. */
static long loops;

#define GAME_VIEW(CLS) \
JNIEXPORT void JNICALL Java_com_tordetix_mango_##CLS##_gmaincreate(JNIEnv *env, jobject self, jint w, jint h, jobject bitmap) { \
    out(#CLS ".gmaincreate %d %d %s", w, h, bitmap ? "bitmap" : "null"); \
} \
JNIEXPORT void JNICALL Java_com_tordetix_mango_##CLS##_gmainstart(JNIEnv *env, jobject self) { \
    out(#CLS ".gmainstart"); \
} \
JNIEXPORT void JNICALL Java_com_tordetix_mango_##CLS##_gmainloop(JNIEnv *env, jobject self) { \
    out(#CLS ".gmainloop %ld", ++loops); \
}

GAME_VIEW(GameView)
GAME_VIEW(GameSurfaceView)

/* com.tordetix.mango.TextBitmap */
JNIEXPORT void JNICALL Java_com_tordetix_mango_TextBitmap_nativeInitBitmapDC(JNIEnv *env, jclass cls,
        jint width, jint height, jbyteArray data) {
    out("nativeInitBitmapDC %d %d %d", width, height, data ? (*env)->GetArrayLength(env, data) : -1);
}

/* com.tordetix.mango.EditTextProcess */
JNIEXPORT void JNICALL Java_com_tordetix_mango_EditTextProcess_txtfieldFinishInput(JNIEnv *env, jclass cls) {
    out("txtfieldFinishInput");
}
