/*
 * Receives an integer network type; App passes itself to NetChangeReceiver.
 */
package com.example.raccoon.dialogwidget.base;

public interface NetStatusListener {
    void onNetStatusChanged(int netType);
}
