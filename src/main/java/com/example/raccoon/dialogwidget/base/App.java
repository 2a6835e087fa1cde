/*
 * Application subclass that wires up app-wide state at startup and keeps the signed-in user fresh.
 * onCreate stores the context, loads the host list from native code, restores the cached login,
 * installs itself as the default crash handler, registers the connectivity and screen on/off
 * receivers, reads the version code and schedules an hourly job. Each network change triggers at
 * most one user-info refresh per minute; the reply either re-caches the login or clears it. A
 * crash is formatted as HTML-like text and saved, the receivers are unregistered, and every
 * activity is closed through ActivityStack.
 */
package com.example.raccoon.dialogwidget.base;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.raccoon.dialogwidget.bean.LoginResult;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.service.NetChangeReceiver;
import com.example.raccoon.dialogwidget.service.NotificationService;
import com.example.raccoon.dialogwidget.service.UpdateReceiver;
import com.example.raccoon.dialogwidget.util.CrashHandler;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.LoginCache;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class App extends Application implements NetStatusListener, Thread.UncaughtExceptionHandler {
    /**
     * Set in onCreate, so it is null for any code that runs before the Application is created.
     */
    private static Context appContext;
    /**
     * onCreate replaces this with a fixed-size Arrays.asList view, so calling add or remove on it
     * afterwards throws UnsupportedOperationException.
     */
    public static List<String> hosts = new ArrayList<>();
    /**
     * Stays 0 if the package lookup in onCreate fails.
     */
    public static int versionCode = 0;
    private NetChangeReceiver netReceiver;

    private ActivityStack activityStack = ActivityStack.getInstance();
    private UpdateReceiver updateReceiver;

    /**
     * Static holder for the signed-in user; a failed refresh sets it to null, and isVip reads it.
     */
    private static LoginResult.DataBean currentUser = null;

    //获取全局上下文
    public static Context getContext() {
        return appContext;
    }

    public static LoginResult.DataBean getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(LoginResult.DataBean currentUser) {
        App.currentUser = currentUser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The native method returns Object[], so this cast only succeeds when the array's runtime
        // type is String[].
        hosts = Arrays.asList((String[]) JNIInit.initData());
        //加载登录和用户信息
        LoginCache.loadLogin();
        Thread.setDefaultUncaughtExceptionHandler(this);
        //注册网络状态监听器
        netReceiver = new NetChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receivers are kept in fields so that uncaughtException can unregister the same
        // instances.
        registerReceiver(netReceiver, filter);
        updateReceiver = new UpdateReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(updateReceiver, screenFilter);

        try {
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //启动通知服务
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with the same job id (7) replaces any existing job instead of adding a second
        // one; 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
        JobInfo.Builder builder = new JobInfo.Builder(7, new ComponentName(this, NotificationService.class));
        builder.setPeriodic(60 * 60 * 1000);
        jobScheduler.schedule(builder.build());
    }

    public static List<String> getHosts() {
        return hosts;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable throwable) {
        // A Toast needs a Looper, and the crashing thread may not have a working one, so a fresh
        // thread prepares its own and loops to keep the toast alive while the crash is recorded.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                Toast.makeText(App.this, "程序发生错误!正在收集错误信息...", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }).start();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        // printStackTrace already writes the "Caused by" chain, so each cause appears again here
        // as its own full trace.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.flush();
        printWriter.close();
        String result = stringWriter.toString();
        // Newlines become "</br>" and tabs become four non-breaking spaces so the saved report
        // renders as HTML.
        result = result.replaceAll("\n", "</br>");
        result = result.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        CrashHandler.saveCrash(result);
        // The receivers are unregistered before exitApp closes the activities.
        unregisterReceiver(netReceiver);
        unregisterReceiver(updateReceiver);
        activityStack.exitApp(this);
    }

    @Override
    public void onNetStatusChanged(int netType) {
        // A net type of 2 skips the refresh entirely.
        if (netType == 2) {
            return;
        }
        SharedPreferences timePref = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = timePref.edit();
        //获取上次时间间隔
        long intervalTime = new Date().getTime() - timePref.getLong("get_new_Info_update_time", 0);
        // The clock moved backwards: the timestamp is reset to now and, unlike the throttled case,
        // execution still falls through to the fetch.
        if (intervalTime < 0) {
            //上次更新数据时间大于当前时间，则将当前时间写入缓存，重新计算间隔
            editor.remove("get_new_Info_update_time");
            editor.putLong("get_new_Info_update_time", new Date().getTime());
            editor.commit();
        } else {
            //判断间隔时间是否大于一分钟
            if (intervalTime >= 0 && intervalTime < 60 * 1000) {
                Log.i("App", "onNetStatusChanged: 数据已刷新");
                //小于一分钟，不做操作
                return;
            } else {
                //更新时间
                editor.putLong("get_new_Info_update_time", new Date().getTime());
                editor.commit();
            }
        }

        HttpUtils.get(ApiUrls.newInfoUrl, null, null, new DataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int type, String errorMessage) {

            }

            @Override
            public void onResult(String result, Object extra) {
                Log.i("App", "onResultData: " + result);
                LoginResult loginResult = null;
                // On unparsable JSON the previously cached login is reloaded and left untouched.
                try {
                    loginResult = new Gson().fromJson(result, LoginResult.class);
                } catch (Exception e) {
                    //如果加载出现异常
                    LoginCache.loadLogin();
                    return;
                }
                //根据code来判断是否为正常登录，否则清理缓存
                if (loginResult != null && loginResult.getCode() == 0) {
                    //如果为正常返回数据，则组装数据，缓存
                    if (loginResult.getCode() == 0) {
                        LoginCache.saveLogin(new Gson().toJson(loginResult.getData()));
                        LoginCache.loadLogin();
                    }
                } else {
                    setCurrentUser(null);
                    LoginCache.clearLoginCache();
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * With no user the answer is false; user type 4 is always VIP; otherwise VIP holds while the
     * expiry (epoch ms) is at or after now, e.g. an expiry of 1,000 against a now of 999 returns
     * true.
     */
    public static boolean isVip() {
        if (getCurrentUser() == null) {
            return false;
        } else {
            if (getCurrentUser().getUserType() == 4) {
                return true;
            } else {
                return getCurrentUser().getVipExpiryDate() >= new Date().getTime();
            }
        }
    }
}
