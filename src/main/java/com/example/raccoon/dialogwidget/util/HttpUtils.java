/*
 * Sends GET and POST requests on a shared cached thread pool and hands the outcome to the listener
 * through a main-thread Handler. Both get overloads build the final URL and call request with a
 * null body, while post always passes a non-null body. execute uses that null-or-not body to
 * choose between GET and POST, reads the whole response as UTF-8 text, and treats any status other
 * than 200 as a failure. getNetworkType is a separate, synchronous check of the active connection.
 */
package com.example.raccoon.dialogwidget.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.DataListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求。请求在后台线程执行，回调在主线程按 onStart、onResult或onError、onFinish 的顺序进行，
 * extra原样交回onResult。已登录用户的id随每个请求以请求头userId发送。
 */
public class HttpUtils {
    //网络类型
    public static final int NET_WIFI = 0;
    public static final int NET_MOBILE = 1;
    public static final int NET_NONE = 2;

    //onError的错误类型
    public static final int ERROR_NETWORK = -1;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Keys and values are URL-encoded in the map's iteration order, so {a=1, b=x y} becomes
     * "a=1&b=x+y". A null or empty map passes a null query, so no "?" is added.
     */
    public static void get(String url, Map<String, String> params, Object extra, DataListener listener) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        get(url, query.length() == 0 ? null : query.toString(), extra, listener);
    }

    /**
     * @param query 已编码的查询字符串，或null
     */
    public static void get(String url, Object query, Object extra, DataListener listener) {
        if (query != null) {
            // Joins with "&" when the URL already has a query, so "/list?p=1" plus "q=2" becomes
            // "/list?p=1&q=2". query is an Object, so its toString() is what gets appended.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        request(url, null, extra, listener);
    }

    public static void post(String url, String jsonBody, Object extra, DataListener listener) {
        // A null body becomes "", so the request still goes out as a POST with an empty body,
        // because null is what execute reads as GET.
        request(url, jsonBody == null ? "" : jsonBody, extra, listener);
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns NET_NONE when the service is missing or no network is active and connected. Any
        // connected type other than Wi-Fi counts as mobile.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_WIFI : NET_MOBILE;
    }

    private static void request(final String url, final String body, final Object extra, final DataListener listener) {
        // onStart runs on the calling thread before the work is queued; the remaining callbacks
        // are posted to the main thread.
        listener.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from execute, including a non-200 status, ends up in the catch
                    // and is reported as ERROR_NETWORK with a fixed message. The exception itself
                    // is not passed on.
                    final String result = execute(url, body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onResult(result, extra);
                            } finally {
                                listener.onFinish();
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onError(ERROR_NETWORK, "网络连接失败，请稍后重试！");
                            } finally {
                                listener.onFinish();
                            }
                        }
                    });
                }
            }
        });
    }

    private static String execute(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 seconds each for connecting and for reading before an exception fails the
            // request.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The user is read at send time on the worker thread, and the header is added only
            // when a user with a non-null id exists.
            if (App.getCurrentUser() != null && App.getCurrentUser().getUserId() != null) {
                connection.setRequestProperty("userId", App.getCurrentUser().getUserId());
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                // Writes the body as UTF-8 bytes, matching the charset declared in Content-Type.
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For a GET this call is what actually sends the request.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success, on a status failure and on an I/O failure alike.
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        try {
            // A null value encodes as "", so a null map value gives "key=". The catch also yields
            // "".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
