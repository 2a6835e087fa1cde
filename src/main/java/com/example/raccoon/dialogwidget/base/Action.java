/*
 * Parameterless task; the static runAsync runs it on the UI thread before the background work.
 */
package com.example.raccoon.dialogwidget.base;

public interface Action {
    void run();
}
