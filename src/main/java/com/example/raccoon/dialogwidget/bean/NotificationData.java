/*
 * Pushed notice as read from a reply: an int id, a long expiry_time, a title and content, filled
 * by deserialization because there are no setters.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 服务器推送的通知
 */
public class NotificationData {
    private int id;
    private long expiry_time;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public long getExpiry_time() {
        return expiry_time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
