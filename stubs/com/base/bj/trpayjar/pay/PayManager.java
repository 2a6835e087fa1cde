// Stand-in for the pay SDK's manager: holds one payment's state and starts the WeChat H5 payment
// (gateway page in a WebView, order submitted by OrderHandler, result through PayHandler).
package com.base.bj.trpayjar.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class PayManager {

    static final String PAY_PAGE_URL = "http://gateway.example/pay/wxpay.jsp";

    private static PayManager instance;

    WeakReference<Activity> activity;

    String orderInfo;

    PayHandler payHandler;

    OrderHandler orderHandler;

    LoadingDialog loadingDialog;

    boolean wxPayPageReady;

    WebView webView;

    PayOrder order;

    private ResultDialog resultDialog = new ResultDialog(null);

    private String appKey;

    private String channel;

    private PayManager(Activity activity) {
        this.activity = new WeakReference<>(activity);
        // both handlers take the current thread's looper: this must run on the main thread
        this.payHandler = new PayHandler(this);
        this.orderHandler = new OrderHandler(this);
        this.loadingDialog = new LoadingDialog();
    }

    /**
     * The one manager, now bound to this activity (call on the main thread). A new activity
     * replaces the old one, with a new WebView and loading dialog for it.
     */
    public static synchronized PayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PayManager(activity);
        } else if (activity != null && instance.activity.get() != activity) {
            instance.activity = new WeakReference<>(activity);
            instance.webView = null;
            instance.loadingDialog = new LoadingDialog();
        }
        return instance;
    }

    /** Stores the app key and channel for the next payments and registers the app with the gateway. */
    public void init(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
        new SoftUserThread(this).start();
    }

    /**
     * Starts a WeChat payment: loads the gateway page, and OrderHandler submits the order once the
     * page is ready. The outcome reaches the listener on the main thread.
     */
    public void pay(String tradename, String outtradeno, Long amount, String backparams, String notifyurl,
                    String userid, PayResultListener listener) {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        order = new PayOrder(tradename, outtradeno, amount, backparams, channel, appKey, notifyurl, userid);
        resultDialog = new ResultDialog(listener);
        loadingDialog.dismiss();
        loadingDialog.show(act);
        wxPayPageReady = false;
        if (webView == null) {
            webView = createWebView(act);
        }
        webView.loadUrl(PAY_PAGE_URL);
        orderHandler.removeMessages(6);
        orderHandler.sendEmptyMessage(6);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(Context context) {
        WebView view = new WebView(context);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new PayWebViewClient(this));
        return view;
    }

    /** Asks the gateway for the order's state; PayHandler reports it. */
    void finishPay() {
        new QueryOrderThread(this).start();
    }

    ResultDialog getResultDialog() {
        return resultDialog;
    }

    /** The app's registration fields, form-encoded as k=v&k=v. */
    String buildParams() {
        return "appkey=" + encode(appKey) + "&channel=" + encode(channel);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Shows msg as a toast on the manager's activity, on the main thread. */
    static void showTip(PayManager manager, final String msg) {
        final Activity act = manager.activity.get();
        if (act == null) {
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
