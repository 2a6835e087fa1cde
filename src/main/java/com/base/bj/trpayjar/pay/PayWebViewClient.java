/*
 * Steers navigation in the manager's payment WebView. Links containing "trpayapp" are parsed as
 * app commands, WeChat pay links open the WeChat app and schedule a confirmation dialog, and every
 * other URL is reloaded with an added Referer header. It also sets the manager's wxPayPageReady
 * flag, which OrderHandler polls before submitting the order, and it cancels any page load that
 * hits an SSL error.
 */
package com.base.bj.trpayjar.pay;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

class PayWebViewClient extends WebViewClient {

    final PayManager manager;

    PayWebViewClient(PayManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("trpayapp")) {
            String[] params = url.replace("trpayapp://","").split("&");
            Map<String, String> paramMap = new HashMap<String, String>();
            for (String p : params) {
                paramMap.put(p.split("@@")[0], p.split("@@")[1]);
            }
            // Only the "tip" action is acted on; any other action is consumed with no effect.
            if (paramMap.get("action").equals("tip")) {
                try {
                    manager.loadingDialog.dismiss();
                } catch (Exception e) {
                }
                // A code other than "1" posts message 4 so OrderHandler shows the creation
                // failure; code "1" only closes the spinner.
                if (!paramMap.get("code").equals("1")) {
                    Message msg = this.manager.orderHandler.obtainMessage();
                    msg.what = 4;
                    this.manager.orderHandler.sendMessage(msg);
                }
            }
            // Returning true keeps the WebView from navigating to the command link itself.
            return true;
        }
        if (url.startsWith("weixin://wap/pay?")) {
            if (WeixinUtil.isInstalled(this.manager.activity.get())) {
               Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                this.manager.activity.get().startActivity(intent);
                // The payment result is not returned to the app on this path, so after 2500 ms the
                // user is asked on the UI thread whether paying finished.
                new Handler().postDelayed(new ConfirmRunnable(this), 2500);
            } else {
                PayManager.showTip(this.manager, "您还没有安装微信，请先安装微信客户端!");
            }
            return true;
        }
        // Loads the URL with the extra Referer header and returns true, so the WebView does not
        // also load it without the header.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://gateway.example");
        view.loadUrl(url, extraHeaders);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only URLs ending in pay/wxpay.jsp set the flag, and nothing here resets it.
        if (url.endsWith("pay/wxpay.jsp")){
            this.manager.wxPayPageReady = true;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load on any certificate error instead of proceeding.
        handler.cancel();
    }


}
