/*
 * Tracking reply read by ExpressService: status and message report the outcome, com and nu echo
 * the courier and number, and data lists DataBean events, each a context text with its time
 * string. ExpressService reads only status and the first data entry.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.List;

/**
 * 物流信息，status为"200"表示成功，data第一条为最新
 */
public class ExpressInfo {
    private String status;
    private String message;
    private String com;
    private String nu;
    private List<DataBean> data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCom() {
        return com;
    }

    public String getNu() {
        return nu;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String context;
        private String time;

        public String getContext() {
            return context;
        }

        public String getTime() {
            return time;
        }
    }
}
