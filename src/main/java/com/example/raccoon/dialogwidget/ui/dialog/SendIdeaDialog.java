/*
 * Sends feedback text to sendIdeaUrl. Empty text is refused locally. A server code of 0 shows the
 * message, sets result code 293 for the caller and closes the activity. Any other code or a
 * network error shows a toast and keeps the text for another try.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.constants.ApiUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * 提意见
 */
public class SendIdeaDialog extends BaseActivity implements View.OnClickListener {

    private EditText contentEt;
    /**
     * Returned to the calling activity through setResult only when sending succeeds.
     */
    public final int resultCode = 293;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_idea);
        initViews();
    }

    private void initViews() {
        bindViews();
    }

    private void bindViews() {
        contentEt = findViewById(R.id.send_content_et);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.send_btn:
                sendIdea();
                break;
        }
    }

    private void sendIdea() {
        String content = contentEt.getText().toString();
        if (TextUtils.isEmpty(content)){
            showToast("发送内容未填写");
            return;
        }
        Map<String,String> map = new HashMap<String, String>();
        map.put("content",content);
        // The content is also passed as the third argument and comes back as origin in onResult,
        // where it is not used.
        HttpUtils.get(ApiUrls.sendIdeaUrl, map, content, new DataListener() {

            // No loading indicator is shown for this request.
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result, Object origin) {
                ResultData resultData = ResultData.parseOrFailure(result);
                // Only code 0 counts as success here.
                if(resultData.code == 0){
                    showToast(resultData.msg);
                    setResult(resultCode);
                    finish();
                } else {
                    showToast(resultData.msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The activity stays open so the user can retry.
                showToast(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
