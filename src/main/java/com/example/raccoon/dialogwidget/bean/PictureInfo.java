/*
 * Holds four strings about a picture (its path, name, folder and folder path) and lets Android
 * pass it between components as a Parcel. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.example.raccoon.dialogwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PictureInfo implements Parcelable {
    private String pic_path;
    private String pic_name;
    private String pic_dir;
    private String pic_dir_path;

    public PictureInfo(String path, String pname,String dir,String dir_path) {
        this.pic_path=path;
        this.pic_name=pname;
        this.pic_dir=dir;
        this.pic_dir_path=dir_path;
    }

    /**
     * Reads the four strings in exactly the order writeToParcel writes them; reordering either
     * side would shift every value into the wrong field.
     */
    protected PictureInfo(Parcel in) {
        pic_path = in.readString();
        pic_name = in.readString();
        pic_dir = in.readString();
        pic_dir_path = in.readString();
    }

    /**
     * Android calls this to rebuild single instances and arrays of them when reading from a
     * Parcel.
     */
    public static final Creator<PictureInfo> CREATOR = new Creator<PictureInfo>() {
        @Override
        public PictureInfo createFromParcel(Parcel in) {
            return new PictureInfo(in);
        }

        @Override
        public PictureInfo[] newArray(int size) {
            return new PictureInfo[size];
        }
    };

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getPic_name() {
        return pic_name;
    }

    public void setPic_name(String pic_name) {
        this.pic_name = pic_name;
    }

    public String getPic_dir() {
        return pic_dir;
    }

    public void setPic_dir(String pic_dir) {
        this.pic_dir = pic_dir;
    }

    public String getPic_dir_path() {
        return pic_dir_path;
    }

    public void setPic_dir_path(String pic_dir_path) {
        this.pic_dir_path = pic_dir_path;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pic_path);
        dest.writeString(pic_name);
        dest.writeString(pic_dir);
        dest.writeString(pic_dir_path);
    }
}
