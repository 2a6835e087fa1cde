/*
 * Backup container whose bak list holds BakBean entries, each carrying type, dw, data and img.
 * Unlike the reply beans it has setters for every field, so it is built in code as well as read
 * back. img is a raw byte array that the getter and setter hand over directly, without copying.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.List;

/**
 * 备份文件：每个组件一条
 */
public class DwBak {
    private List<BakBean> bak;

    public List<BakBean> getBak() {
        return bak;
    }

    public void setBak(List<BakBean> bak) {
        this.bak = bak;
    }

    public static class BakBean {
        private String type;
        private String dw;//加密的样式
        private String data;//列表或RSS数据
        private byte[] img;//图片组件的图片

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDw() {
            return dw;
        }

        public void setDw(String dw) {
            this.dw = dw;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public byte[] getImg() {
            return img;
        }

        public void setImg(byte[] img) {
            this.img = img;
        }
    }
}
