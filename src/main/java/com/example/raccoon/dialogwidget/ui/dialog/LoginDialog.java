/*
 * Signs a user in by nickname or by phone number, and saves the login both in LoginCache and in
 * the "user" preferences. initView fills the form from an intent nick or from the last saved
 * record, and draws the first captcha. On OK, checkInput validates the fields in order, and login
 * posts JSON through HttpUtils with the parameter map as the extra. onResult parses a LoginResult,
 * stores its data, and writes nick, password and login type for the next launch. Phone mode
 * changes the hint, the validation and the URL, and is read again when the response arrives.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.LoginResult;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.HexAesCodec;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.LoginCache;
import com.example.raccoon.dialogwidget.util.PasswordEncoder;
import com.example.raccoon.dialogwidget.util.VerifyCodeGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LoginDialog extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup loginTypeGroup;
    private EditText nickEditText;
    private EditText pswEditText;
    private EditText verifyCodeEditText;
    private ImageView verifyCodeImage;
    /**
     * Holds the text of the captcha image currently shown. refreshVerifyCode replaces it with each
     * new image, and checkInput compares it ignoring case.
     */
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A touch outside the window closes this dialog, and this code sets no result in that
        // case.
        setFinishOnTouchOutside(true);
        initView();
    }

    private void initView() {
        loginTypeGroup = findViewById(R.id.login_type_rg);
        loginTypeGroup.setOnCheckedChangeListener(this);
        // A nick passed in by the caller is shown first. When it is non-empty, the saved record
        // below is skipped entirely, including the saved login type and password.
        String userNick = getIntent().getStringExtra("user_nick_key");
        nickEditText = findViewById(R.id.user_nick_et);
        nickEditText.setText(userNick);
        pswEditText = findViewById(R.id.user_psw_et);
        verifyCodeEditText = findViewById(R.id.verify_code_et);
        verifyCodeImage = findViewById(R.id.verify_code_iv);
        verifyCodeImage.setOnClickListener(this);
        // This call runs during setup so that verifyCode is set before checkInput first compares
        // against it.
        refreshVerifyCode();
        Button resetPswBtn = findViewById(R.id.reset_psw_btn);
        resetPswBtn.setOnClickListener(this);
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

        //注册后带入的新昵称优先，不再填入本地保存的用户记录
        if (!TextUtils.isEmpty(userNick)) {
            return;
        }
        //检查本地保存的用户记录
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        String nick = sp.getString("nick", "");
        String psw = sp.getString("psw", "");
        int loginType = sp.getInt("login_type", 0);
        // A saved type of 1 selects the phone button. Type 0 leaves the layout's default
        // selection.
        if (loginType == 1) {
            loginTypeGroup.check(R.id.phone_rb);
        }
        if (!TextUtils.isEmpty(nick)) {
            nickEditText.setText(nick);
        }
        if (!TextUtils.isEmpty(psw)) {
            // The stored value is hex text written by encryptToHex in onResult, and it is turned
            // back into plain text for the field.
            pswEditText.setText(HexAesCodec.decryptFromHex(psw));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_psw_btn:
                Intent intent = new Intent(this, ResetPswDialog.class);
                startActivity(intent);
                break;
            case R.id.verify_code_iv:
                refreshVerifyCode();
                break;
            case R.id.ok_btn:
                if (!checkInput()) {
                    return;
                }
                String nick = nickEditText.getText().toString();
                String psw = pswEditText.getText().toString();
                login(nick, psw);
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure with a message. Only a wrong
     * captcha also draws a new one. In phone mode, "12345" fails the length test, "1234567890a"
     * has 11 characters but fails the digit test, and "12345678901" passes. Passwords need at
     * least 6 characters.
     */
    private boolean checkInput() {
        String nick = nickEditText.getText().toString();
        if (TextUtils.isEmpty(nick)) {
            showToast("昵称未填写!");
            return false;
        }
        if (loginTypeGroup.getCheckedRadioButtonId() == R.id.phone_rb) {
            if (nick.length() != 11) {
                showToast("手机号码填写有误!");
                return false;
            }
            if (!nick.matches("[0-9]+")) {
                showToast("手机号码填写有误!");
                return false;
            }
        }
        String psw = pswEditText.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            showToast("密码未填写!");
            return false;
        }
        if (psw.length() < 6) {
            showToast("密码长度不够!");
            return false;
        }
        if (!verifyCode.equalsIgnoreCase(verifyCodeEditText.getText().toString())) {
            showToast("验证码错误!");
            refreshVerifyCode();
            return false;
        }
        return true;
    }

    private void login(String nick, String psw) {
        Map<String, Object> params = new HashMap<>();
        params.put("userNick", nick);
        // Only the PasswordEncoder form of the password goes into params. The typed text stays in
        // psw for the local record.
        String encodedPassword = PasswordEncoder.encode(psw);
        params.put("userPassword", encodedPassword);
        String url = ApiUrls.loginUrl;
        // Phone mode switches the URL and sends the same text under userPhone as well as userNick.
        if (loginTypeGroup.getCheckedRadioButtonId() == R.id.phone_rb) {
            url = ApiUrls.loginByPhoneUrl;
            params.put("userPhone", nick);
        }
        JSONObject object = new JSONObject(params);
        String json = object.toString();
        // The map itself is also passed as the extra, so onResult can read back the userNick that
        // was sent.
        HttpUtils.post(url, json, params, new DataListener() {
            @Override
            public void onStart() {
                showLoading("登录中...");
            }

            @Override
            public void onResult(String result, Object extra) {
                // Starting from an empty LoginResult lets a parse exception or a null parse become
                // code 1 with an error message instead of ending the callback.
                LoginResult loginData = new LoginResult();
                try {
                    Gson jsonParser = new Gson();
                    loginData = Objects.requireNonNull(jsonParser.fromJson(result, LoginResult.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    loginData.setCode(1);
                    loginData.setMsg("服务器数据有误，请稍后重试！");
                }
                // The message is shown before the check, so it appears for success and failure
                // alike. Only code 1 stops here, and any other code goes on as a successful login.
                showToast(loginData.getMsg());
                if (loginData.getCode() == 1) {
                    return;
                }
                Log.i("RegisterDialog", "onResultData: " + new Gson().toJson(loginData.getData()));
                // The data part is serialized again with Gson and handed to LoginCache, and only
                // then is loadLogin called.
                LoginCache.saveLogin(new Gson().toJson(loginData.getData()));
                LoginCache.loadLogin();

                // The result code is set before the preferences are written and before finish, so
                // the caller receives 423 on this path.
                setResult(423);

                Map loginParams = (Map) extra;
                //保存本地用户记录
                SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("nick", (String) loginParams.get("userNick"));
                // psw is the typed password captured by the enclosing login call. It is stored
                // through HexAesCodec, not in the form sent to the server, and initView decodes it
                // on the next launch.
                editor.putString("psw", HexAesCodec.encryptToHex(psw));
                // The login type is read from the radio group when the response arrives, not when
                // the request was sent.
                if (loginTypeGroup.getCheckedRadioButtonId() == R.id.phone_rb) {
                    editor.putInt("login_type", 1);
                } else {
                    editor.putInt("login_type", 0);
                }
                editor.commit();

                finish();
            }

            @Override
            public void onFinish() {
                // onResult does not hide the loading indicator itself, so this callback is where
                // it goes away after a response.
                hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                showToast(msg);
            }
        });
    }

    private void refreshVerifyCode() {
        // The image is created before getCode is read, so the stored code belongs to the bitmap
        // just shown.
        Bitmap bitmap = VerifyCodeGenerator.getInstance().createBitmap();
        verifyCodeImage.setImageBitmap(bitmap);
        verifyCode = VerifyCodeGenerator.getInstance().getCode();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.nick_rb:
                nickEditText.setHint("输入昵称");
                break;
            case R.id.phone_rb:
                nickEditText.setHint("输入手机号");
                break;
        }
    }
}
