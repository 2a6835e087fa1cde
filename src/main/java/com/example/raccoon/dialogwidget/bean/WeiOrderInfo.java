/*
 * Order reply whose order_info is a structured OrderInfoBean rather than a string, with app_key,
 * tradename, outtradeno, amount, backparams, notifyurl and userid, all strings read through
 * getters. Because amount is a string, any numeric use needs parsing by the caller.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 微信订单
 */
public class WeiOrderInfo {
    private int code;
    private String msg;
    private OrderInfoBean order_info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public OrderInfoBean getOrder_info() {
        return order_info;
    }

    public static class OrderInfoBean {
        private String app_key;
        private String tradename;
        private String outtradeno;
        private String amount;
        private String backparams;
        private String notifyurl;
        private String userid;

        public String getApp_key() {
            return app_key;
        }

        public String getTradename() {
            return tradename;
        }

        public String getOuttradeno() {
            return outtradeno;
        }

        public String getAmount() {
            return amount;
        }

        public String getBackparams() {
            return backparams;
        }

        public String getNotifyurl() {
            return notifyurl;
        }

        public String getUserid() {
            return userid;
        }
    }
}
