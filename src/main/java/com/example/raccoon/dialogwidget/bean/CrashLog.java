/*
 * Write-only crash report with eight string fields, each set by its own setter and null until set.
 * With no getters, its contents can only be read by something that looks at the fields directly,
 * such as a reflective JSON serializer.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 崩溃日志
 */
public class CrashLog {
    private String appVersion;
    private String appCode;
    private String sysVersion;
    private String manufacturer;
    private String model;
    private String brand;
    private String deviceId;
    private String crashContent;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCrashContent(String crashContent) {
        this.crashContent = crashContent;
    }
}
