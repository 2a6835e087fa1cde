/*
 * Shows the signed-in user's account details and a set of action buttons, and keeps the app's
 * home-screen widgets in step with the login state and an edit-mode switch. Button clicks open
 * dialog activities with request codes. onActivityResult later matches those codes against
 * specific result codes, then redraws the screen, re-fetches account data from the server, or
 * passes a new registration on to login. refreshUserInfo reads App.getCurrentUser(), which the
 * LoginCache calls update, so every path that changes the login cache reloads it before redrawing.
 * The edit-mode flag lives in the "widget" SharedPreferences file under "edit_mode"; the switch
 * writes it and each resume reads it back.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.LoginResult;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.service.WidgetEditService;
import com.example.raccoon.dialogwidget.ui.dialog.EditNickDialog;
import com.example.raccoon.dialogwidget.ui.dialog.LoginDialog;
import com.example.raccoon.dialogwidget.ui.dialog.PayDialog;
import com.example.raccoon.dialogwidget.ui.dialog.RegisterDialog;
import com.example.raccoon.dialogwidget.ui.dialog.SendIdeaDialog;
import com.example.raccoon.dialogwidget.ui.dialog.VipCodeDialog;
import com.example.raccoon.dialogwidget.util.BackupExporter;
import com.example.raccoon.dialogwidget.util.DateFormatter;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.LoginCache;

import java.util.Map;

/**
 * Acts as its own switch listener, so toggling edit mode goes straight to onCheckedChanged, which
 * saves the flag and rebroadcasts widget updates.
 */
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MainActivity";

    private Switch editModeSwitch;

    private TextView userNickTv, vipCountTv, vipExpiryDateTv;

    private Button loginBtn, registerBtn, payBtn, exitBtn, vipCodeBtn, sendIdeaBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
    }

    private void bindViews() {
        editModeSwitch = findViewById(R.id.edit_mode_sw);
        editModeSwitch.setOnCheckedChangeListener(this);

        userNickTv = findViewById(R.id.user_nick_tv);
        vipCountTv = findViewById(R.id.vip_count_tv);
        vipExpiryDateTv = findViewById(R.id.vip_expiry_date_tv);

        registerBtn = findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new ButtonClickListener());
        loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new ButtonClickListener());
        payBtn = findViewById(R.id.pay_btn);
        payBtn.setOnClickListener(new ButtonClickListener());
        exitBtn = findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new ButtonClickListener());
        vipCodeBtn = findViewById(R.id.vip_code_btn);
        vipCodeBtn.setOnClickListener(new ButtonClickListener());
        sendIdeaBtn = findViewById(R.id.send_idea_btn);
        sendIdeaBtn.setOnClickListener(new ButtonClickListener());

        // These four buttons are not kept in fields because only ButtonClickListener's switch
        // needs their ids, so one local variable is reused for each of them.
        Button tmpBtn = findViewById(R.id.feed_btn);
        tmpBtn.setOnClickListener(new ButtonClickListener());
        tmpBtn = findViewById(R.id.dw_bak_btn);
        tmpBtn.setOnClickListener(new ButtonClickListener());
        tmpBtn = findViewById(R.id.edit_nick_btn);
        tmpBtn.setOnClickListener(new ButtonClickListener());
        tmpBtn = findViewById(R.id.chat_log_btn);
        tmpBtn.setOnClickListener(new ButtonClickListener());

        // refreshUserInfo touches every button and text field bound above, so it must run after
        // all the findViewById calls; called earlier, it would dereference null fields.
        refreshUserInfo();
    }

    private void initView() {
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume as well as at creation, so account changes made while another
        // activity was in front show when the user returns.
        refreshUserInfo();
        SharedPreferences preferences = getSharedPreferences("widget", MODE_PRIVATE);
        // The default is true, so with no saved value the switch starts on. setChecked notifies
        // the listener only when the state actually changes; in that case onCheckedChanged writes
        // the value back and refreshes the widgets.
        editModeSwitch.setChecked(preferences.getBoolean("edit_mode", true));
    }

    /**
     * Each clickable button bound in bindViews gets its own instance and dispatches on the view
     * id. The request codes passed to startActivityForResult here are the ones onActivityResult
     * switches on.
     */
    public class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.register_btn:
                    intent = new Intent(MainActivity.this, RegisterDialog.class);
                    startActivityForResult(intent, 128);
                    break;
                case R.id.login_btn:
                    intent = new Intent(MainActivity.this, LoginDialog.class);
                    startActivityForResult(intent, 34);
                    break;
                case R.id.pay_btn:
                    intent = new Intent(MainActivity.this, PayDialog.class);
                    startActivityForResult(intent, 1442);
                    break;
                case R.id.exit_btn:
                    // The cache is cleared and then reloaded before refreshUserInfo() reads
                    // App.getCurrentUser(). Swapping the order would leave the old user on screen.
                    LoginCache.clearLoginCache();
                    LoginCache.loadLogin();
                    refreshUserInfo();
                    break;
                case R.id.vip_code_btn:
                    intent = new Intent(MainActivity.this, VipCodeDialog.class);
                    startActivityForResult(intent, 12443);
                    break;
                case R.id.send_idea_btn:
                    // Sending an idea needs a signed-in user; when nobody is logged in the click
                    // does nothing.
                    if (isLoggedIn()) {
                        intent = new Intent(MainActivity.this, SendIdeaDialog.class);
                        startActivityForResult(intent, 234);
                    }
                    break;

                case R.id.feed_btn:
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://widget-help.example/wiki"));
                    startActivity(intent);
                    break;
                case R.id.dw_bak_btn:
                    if (isLoggedIn()) {
                        // The three arguments are a start action that shows the loading indicator,
                        // a supplier that produces the backup result string, and a callback for
                        // that result; both callback branches hide the loading indicator again.
                        runAsync(new Action() {
                            @Override
                            public void run() {
                                showLoading("正在备份...");
                            }
                        }, new Supplier() {
                            @Override
                            public Object get() {
                                return runBackup();
                            }

                            public String runBackup() {
                                SystemClock.sleep(1000);
                                return new BackupExporter().exportBackup();
                            }
                        }, new ResultCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                // The string returned by BackupExporter.exportBackup() becomes the
                                // toast text unchanged.
                                showToast(obj);
                                hideLoading();
                            }

                            @Override
                            public void onEmpty() {
                                hideLoading();
                            }
                        });
                    }
                    break;
                case R.id.edit_nick_btn:
                    intent = new Intent(MainActivity.this, EditNickDialog.class);
                    startActivityForResult(intent, 987);
                    break;

                case R.id.chat_log_btn:
                    showToast("开发中...近期上线！");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is acted on only when its resultCode matches the value checked for that
        // request; any other code, including a cancelled dialog's, leaves the screen as it was.
        switch (requestCode) {
            case 34:
                if (resultCode == 423) {
                    refreshUserInfo();
                }
                break;
            case 128:
                if (resultCode == 423) {
                    // After a successful registration the nickname is forwarded to a new
                    // LoginDialog under the same extra key, so that login's result comes back
                    // under request code 34 and refreshes the screen.
                    String user_nick = data.getStringExtra("user_nick_key");

                    Intent intent = new Intent(MainActivity.this, LoginDialog.class);
                    intent.putExtra("user_nick_key", user_nick);
                    startActivityForResult(intent, 34);
                }
                break;
            // Both result codes from the pay dialog lead to the same server refresh of the account
            // data.
            case 1442: {
                if (resultCode == 1232) {
                    fetchUserInfo();
                }
                if (resultCode == 534) {
                    fetchUserInfo();
                }
                break;
            }
            case 12443: {
                if (resultCode == 534) {
                    fetchUserInfo();
                }
                break;
            }
            case 987: {
                // A successful nickname change drops the local login with the same clear-then-load
                // order as the exit button, so the screen switches to the logged-out layout and a
                // toast asks the user to sign in again.
                if (resultCode == 23) {
                    LoginCache.clearLoginCache();
                    LoginCache.loadLogin();
                    refreshUserInfo();
                    showToast("昵称修改成功，请重新登陆！");
                }
                break;
            }
        }
    }

    /**
     * Requests fresh account data from ApiUrls.newInfoUrl with no parameters. On success it
     * replaces the cached login with the response's data object, so the points and expiry fields
     * show the updated values.
     */
    private void fetchUserInfo() {
        HttpUtils.get(ApiUrls.newInfoUrl, (Map<String, String>) null, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("刷新数据中...");
            }

            @Override
            public void onResult(String resultText, Object resultData) {
                LoginResult result = new Gson().fromJson(resultText, LoginResult.class);
                // Gson returns null for an empty body. That case and a response code of 1 both
                // return without touching the cache or the screen, and this branch itself does not
                // hide the loading indicator.
                if (result == null || result.getCode() == 1) {
                    return;
                }
                Log.i(TAG, "onResultData: " + new Gson().toJson(result.getData()));
                showToast(result.getMsg());
                // The data object is serialised back to JSON, saved, and then reloaded, so
                // App.getCurrentUser() already reflects it when refreshUserInfo reads it.
                LoginCache.saveLogin(new Gson().toJson(result.getData()));
                LoginCache.loadLogin();
                refreshUserInfo();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideLoading();
                showToast(msg);
            }
        });
    }

    private boolean isLoggedIn() {
        return App.getCurrentUser() != null;
    }

    /**
     * Switches between two mutually exclusive button sets. Logged out shows login and register and
     * hides pay, code and exit; logged in is the reverse. Only the logged-in branch refreshes the
     * widgets.
     */
    private void refreshUserInfo() {
        if (App.getCurrentUser() == null) {
            loginBtn.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.VISIBLE);
            payBtn.setVisibility(View.GONE);
            vipCodeBtn.setVisibility(View.GONE);
            exitBtn.setVisibility(View.GONE);

            userNickTv.setText(String.format("昵称：%s", "(未登录)"));
            vipCountTv.setText(String.format("积分：%s", "(未登录)"));
            vipExpiryDateTv.setText(String.format("会员截至：%s", "(未登录)"));
        } else {
            payBtn.setVisibility(View.VISIBLE);
            vipCodeBtn.setVisibility(View.VISIBLE);
            exitBtn.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);

            userNickTv.setText(String.format("昵称：%s", App.getCurrentUser().getUserNick()));
            vipCountTv.setText("" + String.format("积分：%s", App.getCurrentUser().getVipCountDay()));
            vipExpiryDateTv.setText(String.format("会员截至：%s", DateFormatter.format(App.getCurrentUser().getVipExpiryDate())));
            // For user type 4 the date formatted on the line above is overwritten with a fixed
            // "permanent" label.
            if (App.getCurrentUser().getUserType() == 4) {
                vipExpiryDateTv.setText(String.format("会员截至：%s", "永久"));
            }
            // Widgets are rebroadcast here only while a user is signed in; the logged-out branch
            // sends no update.
            refreshWidgets();

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        SharedPreferences preferences = getSharedPreferences("widget", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("edit_mode", checked);
        // commit writes synchronously, so the new flag is stored before the service call and the
        // widget broadcast below.
        edit.commit();
        // The service call is made only on API 24 (N) and above; older devices skip it and just
        // refresh the widgets.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i(TAG, "onCheckedChanged: ");
            WidgetEditService.requestListeningState(MainActivity.this, new ComponentName(this, WidgetEditService.class));

        }

        refreshWidgets();
    }


    /**
     * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each of the seven provider classes in
     * turn. Each broadcast carries the ids of that provider's placed instances, so the provider
     * receives an update covering every copy on the home screen. A provider with no placed widgets
     * still gets a broadcast, with an empty id array.
     */
    private void refreshWidgets() {
        AppWidgetManager mgr = AppWidgetManager.getInstance(this);
        Class[] clsArr = {TextWidget.class, TextListWidget.class, NoteWidget.class, ChatWidget.class, OneWidget.class, ImageWidget.class, RssWidget.class};
        for (Class cls : clsArr) {
            Intent intent = new Intent(MainActivity.this, cls);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            Bundle extras = new Bundle();
            int[] ids = mgr.getAppWidgetIds(new ComponentName(MainActivity.this, cls));
            extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            intent.putExtras(extras);
            sendBroadcast(intent);
        }
    }
}
