/*
 * Stand-in for the app's native library libJNIInit (not in the tree).
 * init: what it did can't be known, so it does nothing.
 * initData: the free bubble-colour palette (App.hosts), as strings Color.parseColor reads.
 */
#include <jni.h>

static const char *FREE_COLORS[] = {
    "#26a69a", "#ef5350", "#ec407a", "#ab47bc", "#5c6bc0",
    "#42a5f5", "#66bb6a", "#ffa726", "#8d6e63", "#78909c"
};

JNIEXPORT void JNICALL Java_com_example_raccoon_dialogwidget_base_JNIInit_init(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jobjectArray JNICALL Java_com_example_raccoon_dialogwidget_base_JNIInit_initData(JNIEnv *env, jclass cls) {
    int n = sizeof(FREE_COLORS) / sizeof(FREE_COLORS[0]);
    jobjectArray colors = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, colors, i, (*env)->NewStringUTF(env, FREE_COLORS[i]));
    }
    return colors;
}
