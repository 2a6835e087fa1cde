/*
 * Sends a chat message to sendChatUrl. The send button is disabled unless a user is logged in and
 * their VIP status is current. While the request runs a progress bar is shown, and it is hidden on
 * a result or an error. On server code 0, the sent text is written into the saved style of the
 * first chat widget, that widget is redrawn, and the activity closes. Any other code only shows
 * the server's message.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import java.util.HashMap;
import java.util.Map;

/**
 * 创造消息
 */
public class SendMsgDialog extends BaseActivity implements View.OnClickListener {

    private EditText contentEt;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        initViews();
    }

    private void initViews() {
        bindViews();
    }

    private void bindViews() {
        contentEt = findViewById(R.id.send_content_et);
        progressBar = findViewById(R.id.send_pb);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        Button sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        // Login is checked before VIP status, so a logged-out user sees only the login message.
        // Both are checked once, when the views are bound.
        if (App.getCurrentUser() == null) {
            showToast("请先登陆账户！");
            sendBtn.setEnabled(false);
        } else if (!App.isVip()) {//判断会员是否到期
            showToast("会员已经到期!");
            sendBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.send_btn:
                sendMessage();
                break;
        }
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        final String content = contentEt.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("发送内容未填写");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        // The content is also passed as the third argument and comes back as rawData in onResult,
        // where it becomes the widget's text.
        HttpUtils.get(ApiUrls.sendChatUrl, map, content, new DataListener() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(String result, Object rawData) {
                progressBar.setVisibility(View.GONE);
                ResultData resultData = ResultData.parseOrFailure(result);
                if (resultData.code == 0) {
                    //更新聊天窗口小部件
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SendMsgDialog.this);
                    // Looks up every placed instance of ChatWidget for this app.
                    int[] chatWidgetIds = appWidgetManager.getAppWidgetIds(
                            new ComponentName(App.getContext(), ChatWidget.class));
                    // Only the first id is updated, even if two chat widgets are placed. With none
                    // placed, the widget step is skipped but the toast and finish still run.
                    if (chatWidgetIds.length > 0) {
                        DwStyle dwStyle = DwStyleFiles.loadStyle(chatWidgetIds[0]);
                        dwStyle.content = rawData.toString();
                        // The style is saved first, then the widget with that style's widget_id is
                        // redrawn.
                        DwStyleFiles.updateStyle(dwStyle);
                        ChatWidget.updateChatWidget(SendMsgDialog.this, appWidgetManager, dwStyle.widget_id);
                    }
                    showToast(resultData.msg);
                    finish();
                } else {
                    showToast(resultData.msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Hidden here as well, because onResult is not called on an error.
                progressBar.setVisibility(View.GONE);
                showToast(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
