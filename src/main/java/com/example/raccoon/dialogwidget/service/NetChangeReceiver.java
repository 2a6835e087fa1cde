/*
 * Forwards connectivity-change broadcasts to an optional listener as the network type from
 * HttpUtils.getNetworkType. Only the constructor that takes a NetStatusListener sets up a
 * callback; with the no-argument constructor, onReceive still logs and works out the type but
 * tells no one.
 */
package com.example.raccoon.dialogwidget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.raccoon.dialogwidget.base.NetStatusListener;
import com.example.raccoon.dialogwidget.util.HttpUtils;

public class NetChangeReceiver extends BroadcastReceiver {
    /**
     * Null when the receiver is built with the no-argument constructor, which is why onReceive
     * checks it before calling it.
     */
    private NetStatusListener listener;

    public NetChangeReceiver() {
    }

    public NetChangeReceiver(NetStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NetChangeReceiver", "onReceive: ");
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            int networkType = HttpUtils.getNetworkType(context);
            if (listener != null) {
                listener.onNetStatusChanged(networkType);
            }
        }
    }
}
