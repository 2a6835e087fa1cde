/*
 * Shows the "payment finished?" confirmation dialog over the manager's activity, with failed and
 * done listeners built around this runnable; PayWebViewClient posts it after opening WeChat.
 */
package com.base.bj.trpayjar.pay;

class ConfirmRunnable implements Runnable {

    final PayWebViewClient webClient;

    ConfirmRunnable(PayWebViewClient webClient) {
        this.webClient = webClient;
    }

    @Override
    public void run() {
        DialogUtil.showConfirmDialog("支付提示：",
                "请确认，是否支付完成?", "支付失败", "支付完成", false, true, new PayFailedListener(this), new PayDoneListener(this), this.webClient.manager.activity.get());
    }
}
