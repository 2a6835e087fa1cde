/*
 * Loads the native JNIInit library on first use of the class, exposing three static native entry
 * points.
 */
package com.example.raccoon.dialogwidget.base;

public class JNIInit {
    static {
        System.loadLibrary("JNIInit");
    }

    public native static void init(Object context);

    public native static String get(Object context);

    public native static Object[] initData();
}
