package com.example.raccoon.dialogwidget.bean;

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
}
