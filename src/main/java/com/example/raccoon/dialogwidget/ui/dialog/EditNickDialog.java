/*
 * Lets the user change their nickname on the server and, on success, stores it locally and reports
 * back to the caller. onClick validates the typed text, and updateNick sends it as a GET parameter
 * through HttpUtils. The DataListener callbacks show and hide a loading indicator and handle the
 * outcome. The nick is also handed to HttpUtils as the extra object, which onResult receives and
 * saves, so the stored value is the one that was sent.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class EditNickDialog extends BaseActivity implements View.OnClickListener {
    private EditText nickEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick);
        initView();
    }

    private void initView() {
        Button edit_btn = findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(this);
        Button cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        nickEditText = findViewById(R.id.edit_nick_et);
    }

    private void updateNick(final String nick) {
        Map<String, String> params = new HashMap<>();
        params.put("nick", nick);
        // The third argument is the same nick. It returns as the extra in onResult, so the
        // callback needs no field to remember the value.
        HttpUtils.get(ApiUrls.editNickUrl, params, nick, new DataListener() {
            @Override
            public void onStart() {
                showLoading("正在修改...");
            }

            @Override
            public void onResult(String result, Object extra) {
                hideLoading();
                Gson jsonParser = new Gson();
                ResultData resultData = jsonParser.fromJson(result, ResultData.class);
                // A code of 0 counts as success. Any other code shows the server's msg and keeps
                // the dialog open so the user can try again.
                if (resultData.code == 0) {
                    //保存修改后的昵称
                    SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                    int loginType = sp.getInt("login_type", 0);
                    // The local copy is written only for login type 0. With phone login,
                    // LoginDialog stores the phone number under "nick", so that entry is left
                    // untouched.
                    if (loginType == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("nick", extra.toString());
                        editor.commit();
                    }
                    // Result code 23 carries no data, so the caller learns only that the change
                    // succeeded.
                    setResult(23);
                    finish();
                } else {
                    showToast(resultData.msg);
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                String nick = nickEditText.getText().toString();
                if (TextUtils.isEmpty(nick)) {
                    showToast("昵称未填写!");
                    return;
                }
                // Names made only of digits are refused: "12345" is rejected and "abc1" passes.
                // Empty text was already caught above.
                if (nick.matches("[0-9]+")) {
                    showToast("昵称不能为纯数字!");
                    return;
                }
                updateNick(nick);
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }
}
