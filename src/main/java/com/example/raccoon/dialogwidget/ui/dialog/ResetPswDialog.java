/*
 * Resets a password in two steps inside a dialog-style activity. "Get code" validates the phone
 * number and both password fields, then asks verifyResetPswUrl whether the account can be reset.
 * When the server accepts, the returned data string initializes Bmob, which sends an SMS code; the
 * SMS id is stored and the inputs are locked. "OK" checks the same fields again, requires a code
 * and a stored SMS id, and verifies the code with Bmob. It then sends the phone number and the
 * encoded new password to resetPswUrl and closes on success. The two steps share smsId and the
 * enabled state of the inputs, so the code must be requested before OK can succeed.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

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
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.PasswordEncoder;
import com.example.raccoon.dialogwidget.constants.ApiUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码界面
 */
public class ResetPswDialog extends BaseActivity implements View.OnClickListener {

    private EditText phoneEt, pswEt, confirmPswEt, verifyCodeEt;
    private Button verifyCodeBtn;
    /**
     * A value of 0 means no code has been sent successfully. It is reset to 0 before each new
     * request and set to Bmob's id when a send succeeds.
     */
    private int smsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_psw);
        // Stops a stray touch outside the dialog from discarding the form.
        setFinishOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        phoneEt = findViewById(R.id.user_phone_et);
        pswEt = findViewById(R.id.user_psw_et);
        confirmPswEt = findViewById(R.id.user_confirm_psw_et);
        verifyCodeEt = findViewById(R.id.verify_code_et);
        verifyCodeBtn = findViewById(R.id.get_verify_code_btn);

        verifyCodeBtn.setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.get_verify_code_btn:
                sendVerifyCode();
                break;
            case R.id.ok_btn:
                resetPassword();
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Runs the same checks as sending the code, so the new password is non-empty, at least 6
        // characters and confirmed before it is encoded.
        if (!validateInput()) return;
        String code = verifyCodeEt.getText().toString();
        if (code.isEmpty()){
            showToast("未填写验证码!");
            return;
        }
        // Without a successful send there is nothing for Bmob to verify, so the request is refused
        // locally.
        if (smsId == 0){
            showToast("未发送验证码!");
            return;
        }
        // The phone field is disabled after a successful send, so the number verified here is the
        // one the code went to.
        BmobSMS.verifySmsCode(phoneEt.getText().toString(), code, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {//短信验证码已验证成功
                    showToast("验证成功!");
                    Map<String, String> map = new HashMap<>();
                    map.put("phone", phoneEt.getText().toString());
                    // The password is encoded on the device, and only the encoded form goes into
                    // the request.
                    map.put("new_psw", PasswordEncoder.encode(pswEt.getText().toString()));
                    HttpUtils.get(ApiUrls.resetPswUrl, map, null, new DataListener() {
                        @Override
                        public void onStart() {
                            showLoading("正在重置密码...");
                        }

                        @Override
                        public void onResult(String result, Object raw) {
                            ResultData data = ResultData.parseOrFailure(result);
                            // Only code 1 keeps the activity open. Any other code is treated as
                            // success and closes it.
                            if (data.code == 1) {
                                showToast(data.msg);
                            } else {
                                //重置成功
                                showToast(data.msg);
                                finish();
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // The loading indicator is hidden on both the error and the finish
                            // paths.
                            hideLoading();
                            showToast(msg);
                        }

                        @Override
                        public void onFinish() {
                            hideLoading();
                        }
                    });
                } else {
                    // Failed verification unlocks the inputs so the user can correct the number
                    // and request a new code.
                    showToast(e.getMessage());
                    setInputsEnabled(true);
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        if (!validateInput()) return;
        final Map<String, String> map = new HashMap<>();
        map.put("phone", phoneEt.getText().toString());
        // The server decides whether this phone number may be reset before any SMS is sent.
        HttpUtils.get(ApiUrls.verifyResetPswUrl, map, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("正在验证该账户信息...");
            }

            @Override
            public void onResult(String result, Object raw) {
                ResultData data = ResultData.parseOrFailure(result);
                // Same convention as the reset call: code 1 is a refusal carrying a message.
                if (data.code == 1) {
                    showToast(data.msg);
                } else {
                    showToast(data.msg);
                    // Cleared first, so an id from an earlier send cannot let OK proceed if this
                    // send fails.
                    smsId = 0;
                    /*发送短信*/
                    Bmob.initialize(ResetPswDialog.this, data.data);
                    BmobSMS.requestSMSCode(phoneEt.getText().toString(), "用户注册", new QueryListener<Integer>() {
                        @Override
                        public void done(Integer id, BmobException e) {
                            handleSmsResult(id, e);
                        }

                        public void handleSmsResult(Integer id, BmobException e) {
                            if (e == null) {//验证码发送成功
                                showToast("验证码发送成功，请等待一会！");
                                // Locks the phone number, both passwords and the get-code button
                                // so the code stays tied to this number. They are unlocked only
                                // when a Bmob call fails.
                                setInputsEnabled(false);
                                smsId = id;
                                Log.i("ResetPswDialog", "短信id：" + id);
                            } else {
                                setInputsEnabled(true);
                                Log.i("ResetPswDialog", "done: " + e.getErrorCode());
                            }
                        }
                    });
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

    /**
     * 验证输入数据
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, which shows its own toast. For
        // example, a 10-character phone number fails the length check. Only the length is checked,
        // not the digits.
        String phone = phoneEt.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("手机号码未填写!");
            return false;
        }
        if (phone.length() != 11) {
            showToast("手机号码填写有误!");
            return false;
        }
        String psw = pswEt.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            showToast("密码未填写!");
            return false;
        }
        // "12345" is rejected, while "123456" passes.
        if (psw.length() < 6) {
            showToast("密码长度不够!最短6位。");
            return false;
        }
        String psw2 = confirmPswEt.getText().toString();
        if (TextUtils.isEmpty(psw2)) {
            showToast("确认密码未填写!");
            return false;
        }
        if (!psw.equals(psw2)) {
            showToast("填写的两次密码不一致!");
            return false;
        }
        return true;
    }

    /**
     * 设置输入框能否使用
     */
    private void setInputsEnabled(boolean enabled) {
        // The code field and the OK button stay enabled so the user can still enter and submit the
        // code.
        phoneEt.setEnabled(enabled);
        pswEt.setEnabled(enabled);
        confirmPswEt.setEnabled(enabled);
        verifyCodeBtn.setEnabled(enabled);
    }
}
