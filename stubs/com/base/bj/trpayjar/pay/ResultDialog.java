// Stand-in for the pay SDK's result dialog: shows nothing itself and hands the result on to the
// listener given to PayManager.pay().
package com.base.bj.trpayjar.pay;

import android.content.Context;

class ResultDialog {

    final PayResultListener listener;

    ResultDialog(PayResultListener listener) {
        this.listener = listener;
    }

    void showResult(Context context, String outtradeno, int resultCode, String msg, int payType, Long amount, String tradename) {
        if (listener != null) {
            listener.onResult(context, outtradeno, resultCode, msg, payType, amount, tradename);
        }
    }
}
