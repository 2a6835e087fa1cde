/*
 * Receives a runAsync outcome: onSuccess for non-null values, onEmpty for everything else.
 */
package com.example.raccoon.dialogwidget.base;

public interface ResultCallback<T> {
    void onSuccess(T t);

    void onEmpty();
}
