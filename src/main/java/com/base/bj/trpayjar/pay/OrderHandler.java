/*
 * Main-thread handler that reacts to order-creation outcomes for the manager. Message 1 carries
 * the server's JSON for an Alipay order; it stores the orderinfo on the manager and starts
 * AlipayRunnable on a new thread. Message 2 checks a WeChat order reply, and message 6 waits for
 * the WeChat pay page to load before submitting the order to it through JavaScript. Message 4
 * reports a failed creation, and failures end in a tip shown through PayManager.showTip.
 */
package com.base.bj.trpayjar.pay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OrderHandler extends Handler {

    final PayManager manager;

    OrderHandler(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // Alipay order created

                // Dismiss errors are swallowed so that a missing or already closed dialog cannot
                // stop the reply from being handled.
                try {
                    manager.loadingDialog.dismiss();
                } catch (Exception e) {
                }

                JSONObject orderJson = (JSONObject) msg.obj;
                try {
                    // A status of -1 is shown to the user as the server's own tipMsg text and ends
                    // handling without starting payment.
                    if (orderJson.getInt("status") == -1) {
                        PayManager.showTip(manager, orderJson.getString("tipMsg"));
                        return;
                    }
                    // Stored on the manager because AlipayRunnable reads orderInfo from there
                    // rather than receiving it.
                    this.manager.orderInfo = orderJson.getJSONObject("result").getString("orderinfo");
                    if (TextUtils.isEmpty(this.manager.orderInfo)) {
                        PayManager.showTip(manager, "订单创建失败！");
                        return;
                    }

                    Runnable payRunnable = new AlipayRunnable(this);

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    PayManager.showTip(manager, "订单创建失败！");
                    return;
                }
                break;
            }
            case 2: { // WeChat order created
                try {
                    manager.loadingDialog.dismiss();
                } catch (Exception e) {
                }

                JSONObject orderJson = (JSONObject) msg.obj;
                try {
                    if (orderJson.getInt("status") == -1) {
                        PayManager.showTip(manager, orderJson.getString("tipMsg"));
                        return;
                    }
                    String wxpayUrl = orderJson.getJSONObject("result").getString("wxpayurl");
                    if (TextUtils.isEmpty(wxpayUrl)) {
                        PayManager.showTip(manager, "订单创建失败！");
                        return;
                    }
                } catch (Exception e) {
                    PayManager.showTip(manager, "订单创建失败！");
                    return;
                }
                break;
            }
            case 6:{ // submit the order once the WeChat pay page has loaded
                // Re-checks every 1000 ms by reposting message 6 until PayWebViewClient sets
                // wxPayPageReady after wxpay.jsp finishes loading; the spinner stays up while
                // waiting.
                if (!manager.wxPayPageReady) {
                    manager.orderHandler.sendEmptyMessageDelayed(6, 1000);
                    break;
                }
                try {
                    manager.loadingDialog.dismiss();
                } catch (Exception e) {
                }
                JSONObject orderJson = new JSONObject();
                try {
                    orderJson.put("tradename", manager.order.getTradename());
                    orderJson.put("outtradeno", manager.order.getOuttradeno());
                    orderJson.put("amount", manager.order.getAmount());
                    orderJson.put("backparams", manager.order.getBackparams());
                    orderJson.put("channel", manager.order.getChannel());
                    orderJson.put("appkey", manager.order.getAppkey());
                    orderJson.put("notifyurl", manager.order.getNotifyurl());
                    orderJson.put("payuserid", manager.order.getPayuserid());
                    // payType 2 is the same value QueryOrderThread sends for WeChat queries. time
                    // and sign come from a single getSignMap call, so the pair stays consistent.
                    orderJson.put("payType", 2);
                    Map signedMap = SignUtil.getSignMap();
                    orderJson.put("time", signedMap.get("time"));
                    orderJson.put("sign", signedMap.get("sign"));
                    orderJson.put("systemos", "andorid");

                } catch (JSONException e) {
                    // A put failure is only logged, and the page still receives whatever fields
                    // were added before it.
                    e.printStackTrace();
                }
                // quote turns the JSON text into a JavaScript string literal, so the page's
                // batchOrder receives one string argument, for example
                // batchOrder("{\"amount\":...}").
                manager.webView.loadUrl("javascript:window.batchOrder(" + JSONObject.quote(orderJson.toString()) + ")", null);
                break;
            }
            // Sent by PayWebViewClient when the page reports a tip action whose code is not "1".
            case 4:{ // order creation failed
                try {
                    manager.loadingDialog.dismiss();
                } catch (Exception e) {
                }
                PayManager.showTip(manager, "订单创建失败！");
                break;
            }
            default:
        }
    }
}
