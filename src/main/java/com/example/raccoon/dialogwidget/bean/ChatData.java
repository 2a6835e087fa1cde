/*
 * Holds one chat message as plain mutable fields: its text, the sender's nickname, a sender
 * identifier and a numeric timestamp. The setters neither check nor copy their values, so nulls
 * are stored as given.
 */
package com.example.raccoon.dialogwidget.bean;

public class ChatData{
    String other_chat_content;//消息内容
    String other_nick;//聊天者昵称
    String other_id;//消息来源
    /**
     * This is a primitive long, so it reads 0 until setUpdate_time is called.
     */
    long update_time;//消息时间

    public String getOther_chat_content() {
        return other_chat_content;
    }

    public void setOther_chat_content(String other_chat_content) {
        this.other_chat_content = other_chat_content;
    }

    public String getOther_nick() {
        return other_nick;
    }

    public void setOther_nick(String other_nick) {
        this.other_nick = other_nick;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
