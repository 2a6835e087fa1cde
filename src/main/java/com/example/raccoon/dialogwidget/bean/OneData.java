/*
 * Daily sentence reply with two text fields, content and note, exposed only through getters.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 每日一句：note为中文，content为英文
 */
public class OneData {
    private String content;
    private String note;

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }
}
