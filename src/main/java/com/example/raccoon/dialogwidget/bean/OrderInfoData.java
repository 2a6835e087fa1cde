/*
 * Order reply: code and msg report the outcome, and order_info carries the whole order as one
 * string.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 支付宝订单
 */
public class OrderInfoData {
    private int code;
    private String msg;
    private String order_info;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrder_info() {
        return order_info;
    }
}
