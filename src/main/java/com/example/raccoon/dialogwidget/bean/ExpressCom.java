/*
 * Reply that maps the tracking number num to candidate couriers; each AutoBean gives one comCode,
 * and with no setters the fields come from deserialization.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.List;

/**
 * 快递单号对应的快递公司
 */
public class ExpressCom {
    private String num;
    private List<AutoBean> auto;

    public String getNum() {
        return num;
    }

    public List<AutoBean> getAuto() {
        return auto;
    }

    public static class AutoBean {
        private String comCode;

        public String getComCode() {
            return comCode;
        }
    }
}
