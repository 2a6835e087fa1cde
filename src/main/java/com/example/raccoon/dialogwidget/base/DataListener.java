/*
 * Callbacks for an asynchronous HTTP request: start, error, result with extra, finish.
 */
package com.example.raccoon.dialogwidget.base;

public interface DataListener {
    void onStart();

    void onError(int type, String errorMessage);

    void onResult(String result, Object extra);

    void onFinish();
}
