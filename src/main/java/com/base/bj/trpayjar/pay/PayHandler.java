/*
 * Main-thread handler that turns payment outcomes into PayManager's result dialog. Message 1
 * carries the Alipay SDK result map from AlipayRunnable; message 2 carries the JSON reply of
 * QueryOrderThread's WeChat order query, and message 5 means that query failed. Every result
 * dialog reports the manager's current order number, amount and trade name along with a success or
 * failure code and the pay type. For that reason the order must still be set on the manager when
 * the message arrives.
 */
package com.base.bj.trpayjar.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.base.bj.trpayjar.model.AlipayResult;
import com.base.bj.trpayjar.model.PayType;
import com.base.bj.trpayjar.model.ResultCode;

class PayHandler extends Handler {

    final PayManager manager;

    PayHandler(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // The loading dialog is closed for every message before the switch, and any error from
        // closing it is ignored.
        try {
            manager.loadingDialog.dismiss();
        } catch (Exception e) {
        }
        switch (msg.what) {
            case 1: { // Alipay SDK result
                // AlipayResult parses the raw SDK map; after that only resultStatus and memo are
                // read from it.
                AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                payResult.parse();

                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                    PayManager.getInstance((Activity) manager.activity.get()).getResultDialog()
                            .showResult(
                                    (Context)manager.activity.get(),
                                    manager.order.getOuttradeno(),
                                    ResultCode.RESULT_CODE_SUCC.getId(),
                                    "支付成功",
                                    PayType.TR_PAY_TYPE_ALIPAY.getId(),
                                    manager.order.getAmount(),
                                    manager.order.getTradename());
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    String memo = payResult.getMemo();
                    // An empty memo from the SDK falls back to a fixed failure text, so the dialog
                    // never shows a blank reason.
                    if (TextUtils.isEmpty(memo)) {
                        memo = "支付失败";
                    }
                    PayManager.getInstance((Activity) manager.activity.get()).getResultDialog()
                            .showResult((Context)manager.activity.get(),
                                    manager.order.getOuttradeno(),
                                    ResultCode.RESULT_CODE_FAIL.getId(),
                                    memo,
                                    PayType.TR_PAY_TYPE_ALIPAY.getId(),
                                    manager.order.getAmount(),
                                    manager.order.getTradename());
                }
                break;
            }
            case 2:{ // WeChat order query result
                JSONObject orderJson = (JSONObject) msg.obj;
                try {
                    // A status of -1 shows the server's tipMsg as a tip, and no result dialog
                    // appears.
                    if (orderJson.getInt("status") == -1) {
                        PayManager.showTip(manager, orderJson.getString("tipMsg"));
                        return;
                    }
                    String trade_state = orderJson.getJSONObject("result").getString("trade_state");
                    if (TextUtils.isEmpty(trade_state)) {
                        PayManager.showTip(manager, "支付失败！");
                        return;
                    }
                    // Any non-empty trade_state other than exactly "SUCCESS" is reported as
                    // failure; the comparison is case-sensitive, so "success" also counts as
                    // failure.
                    if (trade_state.equals("SUCCESS")) {
                        PayManager.getInstance((Activity) manager.activity.get()).getResultDialog()
                                .showResult((Context)manager.activity.get(),
                                        manager.order.getOuttradeno(),
                                        ResultCode.RESULT_CODE_SUCC.getId(),
                                        "支付成功",
                                        PayType.TR_PAY_TYPE_WEIXIN.getId(),
                                        manager.order.getAmount(),
                                        manager.order.getTradename());
                    } else {
                        PayManager.getInstance((Activity) manager.activity.get()).getResultDialog()
                                .showResult((Context)manager.activity.get(),
                                        manager.order.getOuttradeno(),
                                        ResultCode.RESULT_CODE_FAIL.getId(),
                                        "支付失败",
                                        PayType.TR_PAY_TYPE_WEIXIN.getId(),
                                        manager.order.getAmount(),
                                        manager.order.getTradename());
                    }
                } catch (Exception e){
                    // JSON errors in the query reply show a plain tip instead of a result dialog.
                    PayManager.showTip(manager, "支付失败！");
                    return;
                }
                break;
            }
            // Sent by QueryOrderThread when its request or the parsing of the reply throws.
            case 5: // order query failed
                PayManager.showTip(manager, "支付失败！");
                break;
            default:
                break;
        }
    }
}
