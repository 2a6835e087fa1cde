/*
 * Color entry set once through the constructor and unchanged afterwards, since there are no
 * setters: a group, name, value and remark, all strings. value is kept as text, so turning it into
 * a color is left to callers.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * Material Design颜色
 */
public class MDColor {
    private String group;
    private String name;
    private String value;
    private String remark;

    public MDColor(String group, String name, String value, String remark) {
        this.group = group;
        this.name = name;
        this.value = value;
        this.remark = remark;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getRemark() {
        return remark;
    }
}
