/*
 * Runs the Alipay SDK payment call on its own thread, because payV2 blocks until the SDK returns.
 * It then hands the raw result map to the manager's pay handler as message 1, and PayHandler turns
 * that into a success or failure dialog.
 */
package com.base.bj.trpayjar.pay;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

class AlipayRunnable implements Runnable{

    final OrderHandler handler;

    AlipayRunnable(OrderHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask((Activity) this.handler.manager.activity.get());
        Map<String, String> result = alipay.payV2(this.handler.manager.orderInfo, true);
        Log.i("msp", result.toString());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        this.handler.manager.payHandler.sendMessage(msg);
    }
}
