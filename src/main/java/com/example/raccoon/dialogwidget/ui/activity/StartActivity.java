/*
 * Splash screen that gets storage and phone-state permission, runs two one-time data migrations,
 * refreshes the logged-in user and then opens MainActivity. Steps chain in order: storage
 * permission, phone permission, repairOldData, fetchUserInfo, then the timer, whose message makes
 * the handler start MainActivity. A denied permission sends finishMessage instead, closing the
 * splash without opening anything. Each migration sets its own flag in the "update_data"
 * preferences once its loop completes, so later launches skip it. After a server request, the wait
 * before MainActivity opens is one second minus the request time, floored at zero.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.LoginResult;
import com.example.raccoon.dialogwidget.bean.MDColor;
import com.example.raccoon.dialogwidget.bean.MDColorGroup;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.LoginCache;
import com.example.raccoon.dialogwidget.service.CrashService;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {

    private static final String TAG = StartActivity.class.getSimpleName();
    /**
     * Handler message codes: finishMessage only closes the splash, while mainMessage opens
     * MainActivity and then closes it.
     */
    private  final int mainMessage = 1;
    private  final int finishMessage = 0;
    /**
     * Permission request codes, matched back in onRequestPermissionsResult to continue the chain.
     */
    private  final int writeStorageRequestCode = 198;
    private  final int phoneStateRequestCode = 534;
    //延迟加载时间 1秒
    private  long splashDelay = 1000;
    /**
     * timerTask fires once on the timer thread and posts mainMessage, so startActivity and finish
     * run through the handler. onDestroy cancels the timer, with any task still pending.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set just before the user-info request; onFinish subtracts the elapsed time from splashDelay.
     */
    private long startTime;
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case finishMessage:
                    finish();
                    break;
                case mainMessage:
                    startActivity(new Intent(StartActivity.this, MainActivity.class));
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(mainMessage);
            }
        };
        initViews();
        requestStoragePermission();
        // CrashService is started on every launch, whatever the permissions turn out to be.
        startService(new Intent(this, CrashService.class));

    }

    private void initViews() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a mainMessage already posted by the timer, so a destroyed splash does not still
        // open MainActivity.
        handler.removeMessages(mainMessage);
        timer.cancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A storage grant moves on to the phone permission; the phone grant then moves on to the
        // migrations.
        if (requestCode == writeStorageRequestCode) {
            // Each request asks for a single permission, so only the first result is read. An
            // interrupted request gives no result and counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                requestPhonePermission();
            } else {
                handler.sendEmptyMessage(finishMessage);
            }
        }
        if (requestCode == phoneStateRequestCode) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                repairOldData();
            } else {
                handler.sendEmptyMessage(finishMessage);
            }
        }
    }

    private void requestStoragePermission() {
        // Below API 23 permissions are granted at install, so the chain goes straight to the
        // migrations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //低于api23不需要动态申请权限
            repairOldData();
        } else {
            String name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            // Only a denied permission is requested; one already held moves to the next step at
            // once.
            if (checkSelfPermission(name) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{name}, writeStorageRequestCode);
            } else {
                requestPhonePermission();
            }
        }
    }

    private void requestPhonePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            repairOldData();
        } else {
            String name = Manifest.permission.READ_PHONE_STATE;
            if (checkSelfPermission(name) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{name}, phoneStateRequestCode);
            } else {
                repairOldData();
            }
        }
    }
    private void fetchUserInfo() {
            // The "time" preferences keep the timestamp of the last user-info request.
            SharedPreferences timeSpan = getSharedPreferences("time", MODE_PRIVATE);
            SharedPreferences.Editor editor = timeSpan.edit();
            // 当前时间
            Date nowTime = new Date();
            //  上次更新时间
            long l_time = timeSpan.getLong("get_new_Info_update_time", 0);
            // Milliseconds since the last request; with nothing stored yet this is the full
            // current time, so a request is made.
            long time = nowTime.getTime() - l_time;
            // A negative gap means the clock went back; the stamp is reset to now and the request
            // still goes ahead.
            if (time < 0) {
                editor.remove("get_new_Info_update_time");
                editor.putLong("get_new_Info_update_time", new Date().getTime());
                editor.commit();
            }
            //1分钟更新一次
            else if (time >= 0 && time < 1000 * 60) {
                // A request within the last minute is skipped, e.g. stored 100000 and now 130000
                // gives 30000 < 60000. The timer then waits the full splashDelay.
                if (!isDestroyed()) timer.schedule(timerTask, splashDelay);
                Log.i(TAG, "getNewUserInfo: 数据已刷新");
                return;
            } else {
                // The stamp is written before the request, so the next minute is skipped whether
                // or not this one succeeds.
                editor.putLong("get_new_Info_update_time", new Date().getTime());
                editor.commit();
            }
        startTime = System.currentTimeMillis();
        HttpUtils.get(ApiUrls.newInfoUrl, null, null, new DataListener() {
            @Override
            public void onResult(String result, Object tag) {
                LoginResult loginResult = null;
                try {
                    // An unparseable reply falls back to the cached login and leaves the cache as
                    // it is.
                    loginResult = new Gson().fromJson(result, LoginResult.class);
                } catch (Exception e) {
                    LoginCache.loadLogin();
                    return;
                }
                // Code 0 stores the returned user data as JSON and reloads it, then shows any
                // server message.
                if (loginResult != null && loginResult.getCode() == 0) {
                    LoginCache.saveLogin(new Gson().toJson(loginResult.getData()));
                    LoginCache.loadLogin();
                    if (!TextUtils.isEmpty(loginResult.getMsg())) {
                        showToast(loginResult.getMsg());
                    }
                } else {
                    // Any other code, or a null parse, signs the user out and clears the cache;
                    // code 3 also shows the no-network toast.
                    if (loginResult != null && loginResult.getCode() == 3) {
                        showToast("当前未连接网络,会员服务将无法使用!");
                    }
                    App.setCurrentUser(null);
                    LoginCache.clearLoginCache();
                }
            }

            @Override
            public void onFinish() {
                // E.g. a 300 ms request leaves 700 ms of splash, while a 1500 ms one gives -500,
                // clamped to 0.
                splashDelay -= (System.currentTimeMillis() - startTime);
                if (splashDelay < 0) {
                    splashDelay = 0;
                }
                // A splash screen left in the meantime has cancelled its timer and opens nothing.
                if (!isDestroyed()) timer.schedule(timerTask, splashDelay);
            }

            @Override
            public void onError(int status, String message) {
                // Only the message is shown here; the timer is scheduled in onFinish.
                showToast(message);
            }

            @Override
            public void onStart() {

            }
        });
    }

    private void repairOldData() {
        // runAsync receives a step that shows a loading dialog, a supplier that runs both
        // migrations and sums their repair counts, and a callback that hides the dialog and
        // continues the chain.
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("正在修复旧版数据，请稍等...");
            }
        }, new Supplier<Integer>() {
            @Override
            public Integer get() {
                return countRepairs();
            }

            public Integer countRepairs() {
                int count = 0;
                count += repairStyleFiles();
                count += repairWidgetFiles();
                return count;
            }
        }, new ResultCallback<Integer>() {
            @Override
            public void onEmpty() {
                // On this path the dialog is hidden but fetchUserInfo is not called, so no timer
                // is scheduled here.
                hideLoading();
            }

            @Override
            public void onSuccess(Integer result) {
                // The toast appears only when at least one item was migrated; the user refresh
                // follows either way.
                hideLoading();
                //修复
                if (result != 0) {
                    showToast("数据修复成功！");
                }
                fetchUserInfo();
            }
        });
    }

    /**
     * Moves each loaded style's text_list_data into FileStore under its widget id and rewrites the
     * style without it. It returns how many styles were moved.
     */
    private int repairStyleFiles() {
        int count = 0;
        SharedPreferences preferences = getSharedPreferences("update_data", MODE_PRIVATE);
        //是否已修复
        boolean fixed = preferences.getBoolean("no_0", false);
        if (fixed) {
            return count;
        }
        // Waits 500 ms before working; flagged runs return before this.
        SystemClock.sleep(500);

        Map<Integer, DwStyle> styles = DwStyleFiles.loadStyles(4);
        // With no styles there is nothing to move, so the flag is set at once and 0 is returned.
        if (styles.size() == 0) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("no_0", true);
            edit.apply();
            return count;
        }

        for (Map.Entry<Integer, DwStyle> next : styles.entrySet()) {
            DwStyle value = next.getValue();
            // An existing FileStore entry for the widget counts as already moved and is neither
            // rewritten nor counted.
            if (FileStore.fileExists(value.widget_id)) {
                continue;
            }
            count++;
            // The text is saved before the field is cleared and the style rewritten, so the list
            // is stored before it leaves the style.
            FileStore.saveText(value.text_list_data, value.widget_id);
            value.text_list_data = null;
            DwStyleFiles.updateStyle(value);
        }

        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("no_0", true);
        edit.apply();

        return count;
    }

    /**
     * Rewrites old-format style files into the current format, turning named colors into values.
     * It deletes files that are orphaned, too short, unreadable or duplicates, and refreshes each
     * converted widget. It returns the number converted.
     */
    private int repairWidgetFiles() {
        int count = 0;
        SharedPreferences preferences = getSharedPreferences("update_data", MODE_PRIVATE);
        //是否已修复
        boolean fixed = preferences.getBoolean("no_1", false);
        if (fixed) {
            return count;
        }
        SystemClock.sleep(500);

        List<File> files = DwStyleFiles.listStyleFiles();
        List<Integer> widgetIds = DwStyleFiles.listWidgetIds();

        List<Integer> changeIds = new ArrayList<>();

        String[] split;
        int id;
        for (File file : files) {
            // The widget id is the second "_" field of the name without ".dw", e.g. "abc_42.dw"
            // gives 42.
            split = file.getName().replace(".dw", "").split("_");
            id = Integer.parseInt(split[1]);
            // A file whose id matches no current widget is deleted without being counted.
            if (!widgetIds.contains(id)) {
                file.delete();
                continue;
            }
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                long len = randomAccessFile.length();
                // Files under 40 bytes are deleted as invalid.
                if (len < 40) {
                    //文件过短，无效
                    randomAccessFile.close();
                    file.delete();
                    continue;
                }
                randomAccessFile.seek(0);
                byte[] buffer = new byte[10];
                randomAccessFile.read(buffer);
                String str = new String(buffer);
                // trim drops trailing bytes at or below space, so a "dw_tag" header padded out to
                // 10 bytes counts as the current format and the file is left alone.
                if ("dw_tag".equals(str.trim())) {
                    randomAccessFile.close();
                    continue;
                }
                str = DwStyleFiles.readFile(file.getName());
                DwStyle style = new Gson().fromJson(str, DwStyle.class);
                if (style == null) {
                    file.delete();
                    randomAccessFile.close();
                    continue;
                }
                // A second file for a widget already converted in this run is deleted, so only the
                // first one is kept.
                if (changeIds.contains(style.widget_id)) {
                    file.delete();
                    randomAccessFile.close();
                    continue;
                }

                MDColorGroup group = new MDColorGroup();

                // Both colors go from names to values through resolveColor.
                style.bg_color = resolveColor(group, style.bg_color);
                style.other_bg_color = resolveColor(group, style.other_bg_color);
                // A text-list widget (type 4) with stored text also has each entry's colors
                // converted, and the list is written back.
                if (style.widget_type == 4 && FileStore.fileExists(style.widget_id)) {
                    //文本列表
                    String textList = FileStore.loadText(id);
                    Type type = new com.google.gson.reflect.TypeToken<List<String>>() {
                    }.getType();
                    List<String> list = new Gson().fromJson(textList, type);

                    for (int i = 0; i < list.size(); i++) {
                        DwStyle subStyle = new Gson().fromJson(list.get(i), DwStyle.class);
                        subStyle.bg_color = resolveColor(group, subStyle.bg_color);
                        subStyle.other_bg_color = resolveColor(group, subStyle.other_bg_color);
                        list.set(i, new Gson().toJson(subStyle, DwStyle.class));
                    }

                    FileStore.saveText(new Gson().toJson(list), style.widget_id);
                }

                count++;

                // The new style is saved before the old file is deleted, so a failure in between
                // leaves the old file in place.
                DwStyleFiles.saveStyle(style);
                file.delete();

                randomAccessFile.close();
                changeIds.add(style.widget_id);
                // Redraws the home-screen widget with the converted style: types 0–3 use
                // TextWidget, 4–9 their own widget classes, and other types are not refreshed.
                switch (style.widget_type) {
                    case 0:{
                        TextWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 1:{
                        TextWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 2:{
                        TextWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 3:{
                        TextWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 4:{
                        TextListWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 5:{
                        ChatWidget.updateChatWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 6:{
                        ImageWidget.updateImageWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 7:{
                        NoteWidget.updateNoteWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 8:{
                        RssWidget.updateWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    case 9:{
                        OneWidget.updateOneWidget(this, AppWidgetManager.getInstance(this), style.widget_id);
                    }
                    break;
                    default:
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("no_1", true);
        edit.commit();
        return count;
    }
    /**
     * The group key is the name up to its last underscore, e.g. "red_500" looks up group "red" and
     * returns the value of the entry named "red_500". With no match it returns a fixed fallback
     * color. A name without an underscore makes substring throw, which in repairWidgetFiles lands
     * in the per-file catch.
     */
    private String resolveColor(MDColorGroup group, String name) {
        List<MDColor> colorList = group.getColorList(name.substring(0, name.lastIndexOf("_")));
        for (MDColor color : colorList) {
            if (color.getName().equals(name)) {
                return color.getValue();
            }
        }
        return "#26a69a";

    }

}
