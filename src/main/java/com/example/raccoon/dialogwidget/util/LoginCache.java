/*
 * Caches the logged-in user as a JSON string under "user" in the private "login" preferences and
 * restores it into App's current user. saveLogin stores the JSON exactly as given, and loadLogin
 * parses it into LoginResult.DataBean.
 */
package com.example.raccoon.dialogwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.LoginResult;
import com.google.gson.Gson;

/**
 * 登录用户的本地缓存，保存在prefs "login"的"user"中
 */
public class LoginCache {

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static void saveLogin(String json) {
        // commit writes synchronously, so a loadLogin that follows sees the new value.
        getPreferences().edit().putString("user", json).commit();
    }

    //读取缓存的用户，没有缓存时当前用户为null
    public static void loadLogin() {
        String json = getPreferences().getString("user", null);
        LoginResult.DataBean user = null;
        try {
            // A missing value makes Gson return null and malformed JSON is caught, so in both
            // cases the current user becomes null.
            user = new Gson().fromJson(json, LoginResult.DataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.setCurrentUser(user);
    }

    public static void clearLoginCache() {
        // Removes only the cached JSON; App's current user is not changed here.
        getPreferences().edit().remove("user").commit();
    }
}
