// Stand-in for the pay SDK's result listener: the caller of PayManager.pay() gets the outcome here,
// with the values ResultDialog.showResult was given, in the same order.
package com.base.bj.trpayjar.pay;

import android.content.Context;

public interface PayResultListener {

    /**
     * @param resultCode a model.ResultCode id
     * @param payType a model.PayType id
     */
    void onResult(Context context, String outtradeno, int resultCode, String msg, int payType, Long amount, String tradename);
}
