/*
 * Registers a new account in two stages. First, the form is checked and the server vets the phone
 * and nickname. The server returns the value passed to Bmob.initialize, and the SDK then sends an
 * SMS code. Second, the entered code is verified with BmobSMS, and on success the form is posted
 * to the register endpoint. The smsId field links the stages: requestVerifyCode sets it after a
 * successful send, and register refuses to proceed while it is 0, so the code must be requested
 * first. A successful registration returns result code 423 with the nickname under user_nick_key.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterDialog extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, nickEdit, pswEdit, confirmPswEdit, verifyCodeEdit;
    private Button verifyCodeButton;
    /**
     * 0 means no SMS code has been sent. It is set from the SDK's reply after a successful send
     * and reset before each new request.
     */
    private int smsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Outside touches do not close the dialog, so only cancel or a finished registration ends
        // it.
        setFinishOnTouchOutside(false);
        initViews();
    }

    private void initViews() {

        phoneEdit = findViewById(R.id.user_phone_et);
        nickEdit = findViewById(R.id.user_nick_et);
        pswEdit = findViewById(R.id.user_psw_et);
        confirmPswEdit = findViewById(R.id.user_confirm_psw_et);
        verifyCodeEdit = findViewById(R.id.verify_code_et);

        verifyCodeButton = findViewById(R.id.get_verify_code_btn);
        verifyCodeButton.setOnClickListener(this);

        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);

        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code_btn:
                requestVerifyCode();
                break;
            case R.id.ok_btn:
                register();
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Runs the form checks again, then requires a typed code and a sent SMS before contacting the
     * SDK. Each failed check only shows a toast.
     */
    private void register() {
        if (!validateInput()) {
            return;
        }
        String verifyCode = verifyCodeEdit.getText().toString();
        if (verifyCode.isEmpty()) {
            showToast("未填写验证码!");
            return;
        }
        if (smsId == 0) {
            showToast("未发送验证码!");
            return;
        }
        // Verifies the code against the number currently in the phone field. That field is
        // disabled after a successful send, so it normally holds the number the code went to.
        BmobSMS.verifySmsCode(phoneEdit.getText().toString(), verifyCode, new UpdateListener() {

            @Override
            public void done(BmobException ex) {
                if (ex == null) {//短信验证码已验证成功
                    BaseActivity.showToast("验证成功!");

                    // 接下来走注册步骤
                    Map<String, String> map = new HashMap<>();
                    map.put("userPhone", phoneEdit.getText().toString());
                    map.put("userNick", nickEdit.getText().toString());
                    // Only the encoded password is sent; the confirmation field stays on the
                    // device.
                    map.put("userPassword", PasswordEncoder.encode(pswEdit.getText().toString()));
                    JSONObject jsonObject = new JSONObject(map);
                    HttpUtils.post(ApiUrls.registerUrl, jsonObject.toString(), null, new DataListener() {
                        @Override
                        public void onStart() {
                            RegisterDialog.this.showLoading("正在注册...");
                        }

                        @Override
                        public void onResult(String data, Object tag) {
                            // Code 0 means registered. Any other code only shows msg and leaves
                            // the form as it is, with the fields still disabled from the send.
                            ResultData resultData = ResultData.parseOrFailure(data);
                            if (resultData.code != 0) {
                                BaseActivity.showToast(resultData.msg);
                            } else {
                                BaseActivity.showToast(resultData.msg);
                                Intent intent = new Intent();
                                intent.putExtra("user_nick_key", nickEdit.getText().toString());
                                setResult(423, intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFinish() {
                            hideLoading();
                        }

                        @Override
                        public void onError(int status, String error) {
                            hideLoading();
                            BaseActivity.showToast(error);
                        }
                    });
                } else {//短信验证码已验证失败
                    BaseActivity.showToast(ex.getMessage());
                    setInputsEnabled(true);
                }
            }
        });
    }

    /**
     * Validates the form, then asks the server whether this nickname and phone may register. Code
     * 1 means refused and shows msg; any other code continues to the SMS step.
     */
    private void requestVerifyCode() {
        if (!validateInput()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("nick", nickEdit.getText().toString());
        params.put("phone", phoneEdit.getText().toString());
        HttpUtils.get(ApiUrls.verifyInfoUrl, params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("正在验证注册信息...");
            }

            @Override
            public void onResult(String data, Object tag) {
                ResultData resultData = ResultData.parseOrFailure(data);
                if (resultData.code == 1) {
                    BaseActivity.showToast(resultData.msg);
                } else {
                    // 初始化  Bmob sdk.
                    smsId = 0;
                    // The server's data string is what Bmob.initialize receives, so the SDK is set
                    // up only after the server accepts the details.
                    Bmob.initialize(RegisterDialog.this, resultData.data);

                    // 请求短信验证码
                    BmobSMS.requestSMSCode(phoneEdit.getText().toString(), "用户注册", new QueryListener<Integer>() {
                        // The smsId parameter shadows the field, so the field is assigned through
                        // RegisterDialog.this. Success locks the form fields; failure shows the
                        // SDK's error code and message and unlocks them.
                        public void handleSmsResult(Integer smsId, BmobException e) {
                            if (e == null) {
                                BaseActivity.showToast("验证码发送成功，请等待一会！");
                                setInputsEnabled(false);
                                RegisterDialog.this.smsId = smsId;
                                Log.i("RegisterDialog", "短信id：" + smsId);
                            } else {
                                BaseActivity.showToast("验证码获取错误！ " + e.getErrorCode() + " -- " + e.getMessage());
                                setInputsEnabled(true);
                                Log.i("RegisterDialog", "done: " + e.getErrorCode());
                            }
                        }

                        @Override
                        public void done(Integer smsId, BmobException e) {
                            handleSmsResult(smsId, e);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int status, String error) {
                hideLoading();
                showToast(error);
            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure with a toast. The phone must be
     * exactly 11 characters, and letters are not rejected. The nickname must not be digits only,
     * so "12345" fails but "a12345" passes. The password needs at least 6 characters and must
     * equal the confirmation.
     */
    private boolean validateInput() {
        String userPhone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(userPhone)) {
            showToast("手机号码未填写!");
            return false;
        }
        if (userPhone.length() != 11) {
            showToast("手机号码填写有误!");
            return false;
        }
        String userNick = nickEdit.getText().toString();
        if (TextUtils.isEmpty(userNick)) {
            showToast("昵称未填写!");
            return false;
        }
        if (userNick.matches("[0-9]+")) {
            showToast("昵称不能为纯数字!");
            return false;
        }
        String psw = pswEdit.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            showToast("密码未填写!");
            return false;
        }
        if (psw.length() < 6) {
            showToast("密码长度不够!最短6位。");
            return false;
        }
        String confirmPsw = confirmPswEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPsw)) {
            showToast("确认密码未填写!");
            return false;
        }
        if (!psw.equals(confirmPsw)) {
            showToast("填写的两次密码不一致!");
            return false;
        }
        return true;
    }

    /**
     * Covers the four form fields and the send-code button, but not the code field or the OK and
     * cancel buttons. While the form is locked, the user can still type the code and submit.
     */
    private void setInputsEnabled(boolean enabled) {
        phoneEdit.setEnabled(enabled);
        nickEdit.setEnabled(enabled);
        pswEdit.setEnabled(enabled);
        confirmPswEdit.setEnabled(enabled);
        verifyCodeButton.setEnabled(enabled);
    }


}
