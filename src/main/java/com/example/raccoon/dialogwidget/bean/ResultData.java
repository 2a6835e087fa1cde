package com.example.raccoon.dialogwidget.bean;

import com.google.gson.Gson;

/**
 * 通用接口返回数据，code为0表示成功
 */
public class ResultData {
    public int code;
    public String msg;
    public String data;

    public ResultData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** The reply read as ResultData, or null when it is empty or can't be read. */
    public static ResultData parse(String json) {
        try {
            return new Gson().fromJson(json, ResultData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The reply read as ResultData; an empty or unreadable one is a failure (code 1) that says so. */
    public static ResultData parseOrFailure(String json) {
        ResultData result = parse(json);
        return result != null ? result : new ResultData(1, "服务器数据有误，请稍后重试！", null);
    }
}
