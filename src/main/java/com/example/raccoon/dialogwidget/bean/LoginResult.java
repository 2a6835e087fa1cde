/*
 * Login and user-info reply: code and msg give the outcome, and data holds a DataBean with the
 * user id, nickname, type, VIP expiry value and the day count vipCountDay. code and msg have
 * setters, so they can be set in code, while DataBean is read-only and filled by deserialization.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 登录及用户信息接口的返回数据
 */
public class LoginResult {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * 用户信息，登录后缓存在本地
     */
    public static class DataBean {
        private String userId;
        private String userNick;
        private int userType;//4为永久会员
        private long vipExpiryDate;//会员到期时间
        private int vipCountDay;

        public String getUserId() {
            return userId;
        }

        public String getUserNick() {
            return userNick;
        }

        public int getUserType() {
            return userType;
        }

        public long getVipExpiryDate() {
            return vipExpiryDate;
        }

        public int getVipCountDay() {
            return vipCountDay;
        }
    }
}
