/*
 * Turns a password into its SHA-256 digest written as 64 lowercase hex characters, and reads the
 * device's Android ID from secure settings.
 */
package com.example.raccoon.dialogwidget.util;

import android.provider.Settings;

import com.example.raccoon.dialogwidget.base.App;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 密码摘要与设备标识
 */
public class PasswordEncoder {

    //密码的SHA-256摘要，小写十六进制
    public static String encode(String psw) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(psw.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two digits, zero-padded, and a negative byte such as
                // -1 prints as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null psw also ends up here, because its NullPointerException is wrapped in the
            // same way.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
