/*
 * Nickname lookup reply: code and msg give the outcome, and rows is kept as plain strings, so
 * callers must parse each entry a second time themselves.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.List;

/**
 * 按昵称查找用户的返回数据，每一行是一个ChatData的json
 */
public class ResultNickData {
    private int code;
    private String msg;
    private List<String> rows;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getRows() {
        return rows;
    }
}
