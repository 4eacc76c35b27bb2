/*
 * Stand-in for the app's native library "image-filters" (the compiled original can't be had).
 * NativeLoader loads it and MyApplication and PermissionActivity call native_setup(Context); this
 * library only takes the call, so that the app starts. The Maven build compiles it with gcc.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_aldaren_s2quotes_textonphoto_activity_NativeLoader_native_1setup(JNIEnv *env, jclass cls, jobject context) {
    (void) env;
    (void) cls;
    (void) context;
}
