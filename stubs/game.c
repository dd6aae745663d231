/*
 * Stand-in for the game engine, the native library "game" (the real one draws the game and runs
 * its Lua scripts). It only shows what the Java side hands the engine: each native prints one line
 * with its name and arguments through System.out (so a test can read it) and returns 0.
 */
#include <jni.h>
#include <stdio.h>

/* String.valueOf(obj) into buf */
static const char *text(JNIEnv *env, jobject obj, char *buf, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, obj);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static void say(JNIEnv *env, const char *line)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "flush", "()V"));
}

JNIEXPORT jint JNICALL Java_cn_jj_base_JJLuaJavaBridge_callLuaFunctionWithString(JNIEnv *env, jclass cls,
        jint luaFunctionId, jstring value)
{
    char line[4096], v[4000];
    snprintf(line, sizeof line, "callLuaFunctionWithString(%d, %s)", luaFunctionId, text(env, value, v, sizeof v));
    say(env, line);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_jj_base_JJLuaJavaBridge_callLuaGlobalFunctionWithString(JNIEnv *env, jclass cls,
        jstring luaFunctionName, jstring value)
{
    char line[4096], n[96], v[3900];
    snprintf(line, sizeof line, "callLuaGlobalFunctionWithString(%s, %s)",
            text(env, luaFunctionName, n, sizeof n), text(env, value, v, sizeof v));
    say(env, line);
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_jj_base_JJLuaJavaBridge_releaseLuaFunction(JNIEnv *env, jclass cls, jint luaFunctionId)
{
    char line[64];
    snprintf(line, sizeof line, "releaseLuaFunction(%d)", luaFunctionId);
    say(env, line);
    return 0;
}

JNIEXPORT void JNICALL Java_cn_jj_base_JJHelper_nativeSetContext(JNIEnv *env, jclass cls,
        jobject context, jobject assetManager)
{
    char line[1024], c[500], a[500];
    snprintf(line, sizeof line, "nativeSetContext(%s, %s)",
            text(env, context, c, sizeof c), text(env, assetManager, a, sizeof a));
    say(env, line);
}

JNIEXPORT void JNICALL Java_cn_jj_base_gl_JJRenderer_nativeInit(JNIEnv *env, jclass cls, jint width, jint height)
{
    char line[64];
    snprintf(line, sizeof line, "nativeInit(%d, %d)", width, height);
    say(env, line);
}

JNIEXPORT void JNICALL Java_cn_jj_base_gl_JJRenderer_nativeRender(JNIEnv *env, jclass cls)
{
    say(env, "nativeRender()");
}

JNIEXPORT void JNICALL Java_cn_jj_base_gl_JJRenderer_nativeOnPause(JNIEnv *env, jclass cls)
{
    say(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL Java_cn_jj_base_gl_JJRenderer_nativeOnResume(JNIEnv *env, jclass cls)
{
    say(env, "nativeOnResume()");
}

JNIEXPORT void JNICALL Java_cn_jj_base_gl_JJRenderer_nativeKeyDown(JNIEnv *env, jclass cls, jint keyCode)
{
    char line[64];
    snprintf(line, sizeof line, "nativeKeyDown(%d)", keyCode);
    say(env, line);
}
