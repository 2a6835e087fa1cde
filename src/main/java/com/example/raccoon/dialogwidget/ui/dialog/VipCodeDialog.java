/*
 * Redeems a VIP code. On open, clipboard text that starts with "vip" is filled into the code
 * field. Submitting checks that the code is non-empty and has the "vip" prefix, then sends it as
 * vip_code to useVipCodeUrl. A server code of 0 sets result 534 for the caller and closes the
 * activity, and any other code shows the server's message. The loading message appears on start
 * and is hidden in onError and onFinish.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.constants.ApiUrls;

import java.util.HashMap;
import java.util.Map;

public class VipCodeDialog extends BaseActivity implements View.OnClickListener {

    private EditText codeEt;
    private TextView tipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_code);
        initViews();
    }

    private void initViews() {
        bindViews();
    }

    private void bindViews() {
        codeEt = (EditText) findViewById(R.id.vip_code_et);
        tipTv = (TextView) findViewById(R.id.tip_tv);
        tipTv.setText("提示：兑换码可以兑换会员时间，节假日或搞活动时有机会获取。");
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        //自动填入粘贴板剪切内容
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The click listeners are attached above, so these early returns skip only the clipboard
        // auto-fill.
        if (!manager.hasPrimaryClip()) {
            return;
        }
        // Only the first clip item is read, and only if it is text.
        CharSequence clipText = manager.getPrimaryClip().getItemAt(0).getText();
        if (clipText == null) {
            return;
        }
        String clipContent = clipText.toString();
        // The prefix test is case-sensitive, so "VIP123" is not filled in.
        if (clipContent.startsWith("vip")) {
            codeEt.setText(clipContent);
            showToast("已自动填入兑换码!");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.send_btn:
                redeemVipCode();
                break;
        }
    }

    /**
     * 验证兑换码
     */
    private void redeemVipCode() {
        //判断输入
        final String code = codeEt.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("兑换码未填写!");
            return;
        }
        // Applies the same prefix rule as the auto-fill, so a code without it never reaches the
        // server.
        if (!code.startsWith("vip")) {
            showToast("兑换码无效!");
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("vip_code", code);
        HttpUtils.get(ApiUrls.useVipCodeUrl, map, code, new DataListener() {
            @Override
            public void onStart() {
                showLoading("正在验证兑换码...");
            }

            @Override
            public void onResult(String result, Object origin) {
                // Parsed with Gson directly. Gson yields null for an empty body, and then nothing
                // is shown.
                ResultData resultData = new Gson().fromJson(result, ResultData.class);
                if (resultData == null)
                    return;
                if (resultData.code == 0) {
                    showToast(resultData.msg);
                    // Result code passed back to the calling activity only after a successful
                    // redemption.
                    setResult(534);
                    finish();
                } else {
                    showToast(resultData.msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                showToast(msg);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }
}
