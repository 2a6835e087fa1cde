/*
 * Draws single-bubble text widgets and builds the same bubble for list rows and in-app previews.
 * updateWidget loads the stored DwStyle and has buildWidgetViews render the content, colors, side
 * and avatar. It then wires taps by widget_type: for type 0 a content tap opens EditTextDialog,
 * for other types it sends an Update_TextWidget refresh broadcast, and the edit button opens a
 * config activity chosen by type. TextListRemoteViewsFactory calls buildWidgetViews for each row,
 * and buildPreviewView builds an ordinary inflated View of the same layout. onDeleted removes only
 * the stored style.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.service.HMUpdateReceiver;
import com.example.raccoon.dialogwidget.ui.activity_config.ExpressTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TimeTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.WeatherTextActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditTextDialog;

/**
 * Implementation of App Widget functionality.
 */
public class TextWidget extends AppWidgetProvider {

    private static final String TAG = "TextWidget";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // There is no list here to reload, so only the views are redrawn.
            updateWidget(context,appWidgetManager,appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widget_id){
        DwStyle dwStyle = DwStyleFiles.loadStyle(widget_id);
        if (dwStyle == null)return;

        // Layout and content come from buildWidgetViews; this method only adds the click actions.
        RemoteViews views = buildWidgetViews(context, R.layout.appwidget_text, dwStyle);

        Class clz;
        // The type picks the edit button's config activity: 1, 2 and 3 each get their own screen,
        // while 0 and any other value fall to TextTextConfigActivity.
        switch (dwStyle.widget_type){
            case 1:
                clz = TimeTextConfigActivity.class;//时间
                break;
            case 2:
                clz = WeatherTextActivity.class;//天气
                break;
            case 3:
                clz = ExpressTextConfigActivity.class;//快递
                break;
            default:
                clz = TextTextConfigActivity.class;//文本
                break;
        }

        // Only type 0 edits in place; for example, type 5 gets TextTextConfigActivity on the edit
        // button, yet its content taps send the refresh broadcast.
        if (dwStyle.widget_type == 0) {
            Intent intent = new Intent(App.getContext(), EditTextDialog.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dwStyle.widget_id);
            // Request code widget_id keeps one dialog PendingIntent per widget, and the dialog
            // reads the id from the extra.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), dwStyle.widget_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            //设置文本内容点击编辑
            views.setOnClickPendingIntent(R.id.left_content, pendingIntent);
            // Both sides get the click because buildWidgetViews hides one of them.
            views.setOnClickPendingIntent(R.id.right_content, pendingIntent);
        }else {
            //非文本类型直接加上手点刷新功能
            PendingIntent updateIntent = PendingIntent.getBroadcast(App.getContext(),
                    dwStyle.widget_id,
                    new Intent(App.getContext(), HMUpdateReceiver.class)
                            .setAction("Update_TextWidget"),//点击后发送的广播
                    PendingIntent.FLAG_UPDATE_CURRENT);
            //设置文本内容点击刷新
            views.setOnClickPendingIntent(R.id.left_content, updateIntent);
            views.setOnClickPendingIntent(R.id.right_content, updateIntent);
        }

        Intent configIntent = new Intent(context, clz);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);
        // This PendingIntent shares request code widget_id with the EditTextDialog one but targets
        // a different class, so the two stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context , widget_id , configIntent , PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.edit_bt, pendingIntent);//点击进入配置页面

        //设置编辑按钮是否显示
        SharedPreferences pref = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // The edit button is shown unless edit_mode has been stored as false.
        boolean editMode = pref.getBoolean("edit_mode",true);
        if (editMode){
            views.setViewVisibility(R.id.edit_bt,View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.edit_bt,View.GONE);
        }

        appWidgetManager.updateAppWidget(dwStyle.widget_id, views);
    }

    /**
     * Sets no click actions, so callers wire their own; the text-list rows built with it therefore
     * get none.
     */
    public static RemoteViews buildWidgetViews(Context context, int layoutId, DwStyle dwStyle){
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        //+++++++++检查传进来的背景颜色是否合法+++++++++
        String color = dwStyle.bg_color;
        try {
            // A null or malformed color such as "#12345" throws here and is replaced with #26a69a
            // before any later parse.
            Color.parseColor(color);
        } catch (Exception e) {
            color = "#26a69a";
        }
        if (!App.isVip() && !App.hosts.contains(color)) {  //判断是否是VIP及可用配色方案,如无一条件成立,即将颜色置初始
            color = "#26a69a";
        }
        //-------检查传进来的背景颜色是否合法-------

        int _content;
        int _img;
        int _bubble_body_1;
        int _bubble_body_2;
        int _bubble_tail;
        int _circle_round_1;
        int _circle_round_2;
        int _circle_round_3;
        int _circle_round_4;

        //+++++++++判断气泡左/右显示+++++++++
        views.setViewVisibility(R.id.left_layout, View.VISIBLE);
        views.setViewVisibility(R.id.right_layout, View.GONE);

        if (dwStyle.direction == 1) {
            _content = R.id.right_content;
            _bubble_body_1 = R.id.right_bubble_body_1;
            _bubble_body_2 = R.id.right_bubble_body_2;
            _bubble_tail = R.id.right_bubble_tail;
            _circle_round_1 = R.id.right_circle_round_1;
            _circle_round_2 = R.id.right_circle_round_2;
            _circle_round_3 = R.id.right_circle_round_3;
            _circle_round_4 = R.id.right_circle_round_4;
            _img = R.id.right_img;

            views.setViewVisibility(R.id.left_layout, View.GONE);
            views.setViewVisibility(R.id.right_layout, View.VISIBLE);
        } else {
            _content = R.id.left_content;
            _bubble_body_1 = R.id.left_bubble_body_1;
            _bubble_body_2 = R.id.left_bubble_body_2;
            _bubble_tail = R.id.left_bubble_tail;
            _circle_round_1 = R.id.left_circle_round_1;
            _circle_round_2 = R.id.left_circle_round_2;
            _circle_round_3 = R.id.left_circle_round_3;
            _circle_round_4 = R.id.left_circle_round_4;
            _img = R.id.left_img;
        }
        //-------判断气泡左/右显示-------

        views.setTextViewText(_content, dwStyle.content);
        views.setTextColor(_content, Color.parseColor(dwStyle.font_color));
        views.setTextViewTextSize(_content, TypedValue.COMPLEX_UNIT_SP, dwStyle.font_size);
        // gravity is passed straight to the parent's setGravity, so it must be a Gravity flag
        // value.
        views.setInt(R.id.parent_layout, "setGravity", dwStyle.gravity);

        views.setInt(_bubble_body_1, "setBackgroundColor", Color.parseColor(color));
        views.setInt(_bubble_body_2, "setBackgroundColor", Color.parseColor(color));

        // The tail and the round pieces are tinted copies of drawables in the checked color, so
        // they match the body.
        Bitmap bubble_tail = BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, color);
        views.setImageViewBitmap(_bubble_tail, bubble_tail);

        Bitmap circle_round = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, color);
        views.setImageViewBitmap(_circle_round_1, circle_round);
        views.setImageViewBitmap(_circle_round_2, circle_round);
        views.setImageViewBitmap(_circle_round_3, circle_round);
        views.setImageViewBitmap(_circle_round_4, circle_round);

        //+++++++++使用bytes初始化头像+++++++++
        views.setViewPadding(_img, dwStyle.img_size, dwStyle.img_size, dwStyle.img_size, dwStyle.img_size); //头像的边距
        // Stored avatar bytes take priority; without them the launcher icon is shown.
        if (dwStyle.img != null) {
            Bitmap bitmap = BitmapUtils.decodeBytes(dwStyle.img);
            views.setImageViewBitmap(_img, bitmap);
        } else {
            views.setImageViewBitmap(_img, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        //--------------------------------
        return views;
    }

    //在一个view上布置一个预览view
    public static View buildPreviewView(Context context, DwStyle dwStyle, int edit_visible){
        // Inflates the widget layout as a real View with no parent, for showing the bubble inside
        // an app screen; edit_visible is a View visibility constant applied to the edit button.
        View view = View.inflate(context, R.layout.appwidget_text, null);
        RelativeLayout parent_layout = view.findViewById(R.id.parent_layout);
        RelativeLayout left_layout = view.findViewById(R.id.left_layout);
        RelativeLayout right_layout = view.findViewById(R.id.right_layout);
        ImageView edit_bt = view.findViewById(R.id.edit_bt);
        edit_bt.setVisibility(edit_visible);

        int _content ;
        int _img ;
        int _bubble_body_1 ;
        int _bubble_body_2 ;
        int _bubble_tail ;

        int _circle_round_1 ;
        int _circle_round_2 ;
        int _circle_round_3 ;
        int _circle_round_4 ;

        // Uses the same side choice as buildWidgetViews, but each branch here sets both layouts
        // explicitly.
        if (dwStyle.direction == 1) {
            _content = R.id.right_content;
            _bubble_body_1 = R.id.right_bubble_body_1;
            _bubble_body_2 = R.id.right_bubble_body_2;
            _bubble_tail = R.id.right_bubble_tail;
            _circle_round_1 = R.id.right_circle_round_1;
            _circle_round_2 = R.id.right_circle_round_2;
            _circle_round_3 = R.id.right_circle_round_3;
            _circle_round_4 = R.id.right_circle_round_4;
            _img = R.id.right_img;

            left_layout.setVisibility(View.GONE);
            right_layout.setVisibility(View.VISIBLE);
        } else {
            _content = R.id.left_content;
            _bubble_body_1 = R.id.left_bubble_body_1;
            _bubble_body_2 = R.id.left_bubble_body_2;
            _bubble_tail = R.id.left_bubble_tail;
            _circle_round_1 = R.id.left_circle_round_1;
            _circle_round_2 = R.id.left_circle_round_2;
            _circle_round_3 = R.id.left_circle_round_3;
            _circle_round_4 = R.id.left_circle_round_4;
            _img = R.id.left_img;

            left_layout.setVisibility(View.VISIBLE);
            right_layout.setVisibility(View.GONE);
        }

        // Views are looked up by the chosen side's ids, so the hidden side is never styled.
        TextView tv_content = view.findViewById(_content);
        ImageView bubble_body_1 = view.findViewById(_bubble_body_1);
        ImageView bubble_body_2 = view.findViewById(_bubble_body_2);
        ImageView bubble_tail = view.findViewById(_bubble_tail);

        ImageView circle_round_1 = view.findViewById(_circle_round_1);
        ImageView circle_round_2 = view.findViewById(_circle_round_2);
        ImageView circle_round_3 = view.findViewById(_circle_round_3);
        ImageView circle_round_4 = view.findViewById(_circle_round_4);

        ImageView imageView = view.findViewById(_img);

        parent_layout.setGravity(dwStyle.gravity);
        tv_content.setText(dwStyle.content);
        tv_content.setTextColor(Color.parseColor(dwStyle.font_color));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, dwStyle.font_size);

        // Colors are taken straight from dwStyle.bg_color, without the fallback and VIP check of
        // buildWidgetViews, so the preview shows the chosen color.
        bubble_body_1.setBackgroundColor(Color.parseColor(dwStyle.bg_color));
        bubble_body_2.setBackgroundColor(Color.parseColor(dwStyle.bg_color));
        Bitmap bubble_tail_bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, dwStyle.bg_color);
        bubble_tail.setImageBitmap(bubble_tail_bitmap);

        Bitmap circle_round_bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, dwStyle.bg_color);
        circle_round_1.setImageBitmap(circle_round_bitmap);
        circle_round_2.setImageBitmap(circle_round_bitmap);
        circle_round_3.setImageBitmap(circle_round_bitmap);
        circle_round_4.setImageBitmap(circle_round_bitmap);

        // Padding is in pixels, matching setViewPadding in the widget version.
        imageView.setPadding(dwStyle.img_size, dwStyle.img_size, dwStyle.img_size, dwStyle.img_size);//头像的边距
        if (dwStyle.img != null) {
            Bitmap bitmap = BitmapUtils.decodeBytes(dwStyle.img);
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        return view;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Only the stored style is removed; no other per-widget file is touched here.
        for (int appWidgetId : appWidgetIds) {
            DwStyleFiles.deleteStyle(appWidgetId);
        }
    }

}
