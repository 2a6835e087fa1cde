/*
 * Carries every display setting for one widget instance as public mutable fields with defaults,
 * and lets Android pass it between components as a Parcelable. The settings cover ids, alignment,
 * fonts, colors, chat text and images, placeholder strings, list, express and feed text, position
 * offsets and crop mode. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order with matching types. A field added to one must be added at the same place in the
 * other, or every later read shifts. chat_update_time is not written, so a copy rebuilt from a
 * parcel holds the current Date instead.
 */
package com.example.raccoon.dialogwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

import java.util.Date;

/**
 * @ClassName DwStyle
 * @Description 组件页面布局显示相关实体类
 **/
public class DwStyle implements Parcelable {
    public int widget_id;//组件id
    public int widget_type;//组件类型
    public long create_time;//创建时间

    public DwStyle(int widget_id, int widget_type) {
        this.widget_id = widget_id;
        this.widget_type = widget_type;
        // Epoch milliseconds at construction. A copy rebuilt from a parcel takes the written value
        // instead.
        this.create_time = new Date().getTime();
    }

    /**
     * 基本样式
     */
    public int gravity = Gravity.CENTER_VERTICAL;//显示位置
    public int direction = 0;//文字显示方向，默认0

    public int font_size = 16;//字号-上
    public int other_font_size = 16;//字号-下

    public int img_size = 0;

    public String font_color = "#ffffff";//字体颜色
    public String other_font_color = "#ffffff";//字体颜色

    public String bg_color = "#26a69a";//背景色
    public String other_bg_color = "#26a69a";//背景色

    /**
     * 特殊样式-chat
     */
    public String content = "";//发送内容
    public String other_content = "";//接收内容
    public Date chat_update_time = new Date();//消息时间
    public long other_chat_send_time = new Date().getTime();
    public byte[] img = null;
    public byte[] other_img = null;

    /**
     * 特殊样式-target 、 weather
     */
    public long target_time = new Date().getTime();
    public String time_show_str = "%s";
    public String weather_show_str = "%s %s %s";
    public String city_name = "";

    /**
     * 特殊样式-list
     */
    public String text_list_data = "[]";

    /**
     * 特殊样式-express
     */
    public String other_nick = "...";
    /**
     * Three-state flag where null means unset. Because a primitive can't hold null, it travels
     * through the parcel as a byte.
     */
    public Boolean is_show_nick = null;
    public String express_time = "(无)";
    public String express_remark = "(无)";
    public String express_data = "";//物流数据
    public String express_com = "(无)";
    public String express_num = "(无)";//物流单号

    /**
     * RSS订阅
     */
    public String rss_url = null;
    public String rss_title = null;

    /**
     * 组件位置
     */
    public int l_r_val = 0;
    public int t_b_val = 0;

    /**
     * 图片剪裁规则
     */
    public int img_scale_type = 0;


    //是否显示一言
    public boolean show_en = false;
    //一言
    public String one_en_content = "";


    /**
     * Field initializers run before this body, so any field not read here keeps its default.
     * chat_update_time is one such field and becomes a new Date. Each read must match the type and
     * position of the write in writeToParcel.
     */
    protected DwStyle(Parcel in) {
        widget_id = in.readInt();
        widget_type = in.readInt();
        create_time = in.readLong();
        gravity = in.readInt();
        direction = in.readInt();
        font_size = in.readInt();
        other_font_size = in.readInt();
        img_size = in.readInt();
        // readString returns null when null was written, so nullable fields such as rss_url and
        // rss_title come back as null.
        font_color = in.readString();
        other_font_color = in.readString();
        bg_color = in.readString();
        other_bg_color = in.readString();
        content = in.readString();
        other_content = in.readString();
        other_chat_send_time = in.readLong();
        // writeByteArray(null) is read back as null here, so an absent image stays absent.
        img = in.createByteArray();
        other_img = in.createByteArray();
        target_time = in.readLong();
        time_show_str = in.readString();
        weather_show_str = in.readString();
        city_name = in.readString();
        text_list_data = in.readString();
        other_nick = in.readString();
        byte tmpIs_show_nick = in.readByte();
        // Decodes the byte from writeToParcel. 0 gives null, 1 gives true, and any other value
        // gives false. For example, false is written as 2 and read back as false.
        is_show_nick = tmpIs_show_nick == 0 ? null : tmpIs_show_nick == 1;
        express_time = in.readString();
        express_remark = in.readString();
        express_data = in.readString();
        express_com = in.readString();
        express_num = in.readString();
        rss_url = in.readString();
        rss_title = in.readString();
        l_r_val = in.readInt();
        t_b_val = in.readInt();
        img_scale_type = in.readInt();
        // Any nonzero byte counts as true, which matches the 1/0 written for show_en.
        show_en = in.readByte() != 0;
        one_en_content = in.readString();
    }

    /**
     * Parcelable requires this static field. Android calls createFromParcel to rebuild an
     * instance, and newArray returns a typed array whose slots are all null.
     */
    public static final Creator<DwStyle> CREATOR = new Creator<DwStyle>() {
        @Override
        public DwStyle createFromParcel(Parcel in) {
            return new DwStyle(in);
        }

        @Override
        public DwStyle[] newArray(int size) {
            return new DwStyle[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, meaning the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(widget_id);
        parcel.writeInt(widget_type);
        parcel.writeLong(create_time);
        parcel.writeInt(gravity);
        parcel.writeInt(direction);
        parcel.writeInt(font_size);
        parcel.writeInt(other_font_size);
        parcel.writeInt(img_size);
        parcel.writeString(font_color);
        parcel.writeString(other_font_color);
        parcel.writeString(bg_color);
        parcel.writeString(other_bg_color);
        parcel.writeString(content);
        parcel.writeString(other_content);
        parcel.writeLong(other_chat_send_time);
        parcel.writeByteArray(img);
        parcel.writeByteArray(other_img);
        parcel.writeLong(target_time);
        parcel.writeString(time_show_str);
        parcel.writeString(weather_show_str);
        parcel.writeString(city_name);
        parcel.writeString(text_list_data);
        parcel.writeString(other_nick);
        // Encodes null as 0, true as 1 and false as 2. This keeps 0 free to mean null, unlike
        // show_en below.
        parcel.writeByte((byte) (is_show_nick == null ? 0 : is_show_nick ? 1 : 2));
        parcel.writeString(express_time);
        parcel.writeString(express_remark);
        parcel.writeString(express_data);
        parcel.writeString(express_com);
        parcel.writeString(express_num);
        parcel.writeString(rss_url);
        parcel.writeString(rss_title);
        parcel.writeInt(l_r_val);
        parcel.writeInt(t_b_val);
        parcel.writeInt(img_scale_type);
        parcel.writeByte((byte) (show_en ? 1 : 0));
        parcel.writeString(one_en_content);
    }
}
