/*
 * Draws the RSS dialog widget and routes its clicks. updateWidget builds the frame from the
 * widget's stored style: the title, the colors, a list bound to RssRemoteViewsService, a title tap
 * that broadcasts Update_RssWidget to HMUpdateReceiver, and an edit button. Each list row carries
 * its link in a fill-in intent. Tapping a row sends a RSS_PREVIEW_ATION broadcast back to this
 * class, and onReceive turns it into a RssPreviewDialog launch. onUpdate redraws each id and
 * reloads its list, and onDeleted drops the stored style and file.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.service.HMUpdateReceiver;
import com.example.raccoon.dialogwidget.ui.activity_config.RssConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.RssPreviewDialog;

public class RssWidget extends AppWidgetProvider {

    private static final String TAG = "RssWidget";

    public RssWidget() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        // Only the row-tap broadcast is handled here. The intent still holds the widget id and
        // RSS_URL_KEY extras, so it is forwarded to the dialog unchanged.
        if (action != null && action.equals("RSS_PREVIEW_ATION")) {
            Toast.makeText(context, "正在打开预览窗口...", Toast.LENGTH_SHORT).show();
            intent.setClass(context, RssPreviewDialog.class);
            // Starting an activity from a receiver context rather than an activity requires a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widget_id) {
        DwStyle dwStyle = DwStyleFiles.loadStyle(widget_id);
        if (dwStyle == null) return;
        String color = dwStyle.bg_color;
        // parseColor throws on a null or malformed string, and any failure falls back to #26a69a;
        // for example "#12345" has five digits, is rejected, and becomes #26a69a.
        try {
            Color.parseColor(color);
        } catch (Exception e) {
            color = "#26a69a";
        }
        if (!App.isVip() && !App.hosts.contains(color)) {  //判断是否是VIP及可用配色方案,如无一条件成立,即将颜色置初始
            color = "#26a69a";
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_rss);

        // The list is shown only when the title is non-empty and a saved feed file exists; a title
        // with no file yet takes the else branch and shows the empty view.
        if (!TextUtils.isEmpty(dwStyle.rss_title) && FileStore.fileExists(widget_id)) {
            views.setViewVisibility(R.id.rss_list_lv, View.VISIBLE);
            views.setViewVisibility(R.id.null_tv, View.GONE);
            views.setTextViewText(R.id.rss_title_tv, dwStyle.rss_title);

            //+++++++++widget背景样式+++++++++
            views.setTextColor(R.id.rss_title_tv, Color.parseColor(dwStyle.font_color));
            views.setTextViewTextSize(R.id.rss_title_tv, TypedValue.COMPLEX_UNIT_SP, dwStyle.font_size);

            // Both body pieces and the four round images share the checked color, so the frame
            // reads as one bubble; a single tinted bitmap is reused for all four.
            views.setInt(R.id.bubble_body_1, "setBackgroundColor", Color.parseColor(color));
            views.setInt(R.id.bubble_body_2, "setBackgroundColor", Color.parseColor(color));

            Bitmap circle_round = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, color);
            views.setImageViewBitmap(R.id.circle_round_1, circle_round);
            views.setImageViewBitmap(R.id.circle_round_2, circle_round);
            views.setImageViewBitmap(R.id.circle_round_3, circle_round);
            views.setImageViewBitmap(R.id.circle_round_4, circle_round);
            //-------widget背景样式-------
        } else {
            //没有设置RSS标题,或本地没有rss文件,则不加载列表
            views.setViewVisibility(R.id.rss_list_lv, View.GONE);
            views.setViewVisibility(R.id.null_tv, View.VISIBLE);
            // In this branch the title view holds a fixed prompt, and tapping it still triggers
            // the refresh broadcast set below.
            views.setTextViewText(R.id.rss_title_tv, "（点击此处可刷新）");
        }

        //+++++++++设置标题栏点击刷新+++++++++
        PendingIntent updateIntent = PendingIntent.getBroadcast(App.getContext(),
                dwStyle.widget_id,
                new Intent(App.getContext(), HMUpdateReceiver.class)
                        .setAction("Update_RssWidget"),//点击后发送的广播
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The request code is the widget id, so each widget keeps its own refresh PendingIntent;
        // the intent carries only the action, with no widget id.
        views.setOnClickPendingIntent(R.id.rss_title_tv, updateIntent);
        //-------设置标题栏点击刷新-------

        //+++++++++列表适配器+++++++++
        Intent service = new Intent(App.getContext(), RssRemoteViewsService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dwStyle.widget_id);
        // Setting the intent's own URI as its data makes the service intents of different widget
        // ids unequal, so the host binds a separate factory for each widget instead of reusing
        // one.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
        // The adapter is bound even when the list is hidden, so the host still has a factory for
        // this widget.
        views.setRemoteAdapter(R.id.rss_list_lv, service);

        Intent preview = new Intent(context, RssWidget.class);
        preview.setAction("RSS_PREVIEW_ATION");
        preview.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);
        // The row template uses the same data trick, so each widget's template PendingIntent stays
        // separate and is not overwritten through FLAG_UPDATE_CURRENT.
        preview.setData(Uri.parse(preview.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context,
                dwStyle.widget_id,
                preview,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Row taps need this template; without it the fill-in intents set in buildItemViews send
        // nothing.
        views.setPendingIntentTemplate(R.id.rss_list_lv, clickPendingIntentTemplate);
        //-------列表适配器-------

        //+++++++++Edit按钮+++++++++
        Intent configIntent = new Intent(context, RssConfigActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id);
        // Opens RssConfigActivity with this widget id, using one PendingIntent per widget.
        PendingIntent editIntent = PendingIntent.getActivity(context, widget_id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.edit_bt, editIntent);
        //设置编辑按钮是否显示
        SharedPreferences pref = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // The edit button is shown unless the shared preference edit_mode has been set to false.
        boolean editMode = pref.getBoolean("edit_mode", true);
        if (editMode) {
            views.setViewVisibility(R.id.edit_bt, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.edit_bt, View.GONE);
        }
        //-------Edit按钮-------

        appWidgetManager.updateAppWidget(widget_id, views);
    }

    //通知List重新调用onDataSetChanged
    public static void notifyDataChanged(Context context, int widget_id) {
        // The factory then rereads the style and feed file for this id.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widget_id, R.id.rss_list_lv);
    }

    //根据layoutId获取remoteViews
    public static RemoteViews buildItemViews(Context context, int layoutId, RssData.Item item, DwStyle dwStyle) {
        // Row views repeat the widget's color check, so each row's bubble matches the frame;
        // layoutId is the row layout passed in by the factory.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        String color = dwStyle.bg_color;
        try {
            Color.parseColor(color);
        } catch (Exception e) {
            color = "#26a69a";
        }
        if (!App.isVip() && !App.hosts.contains(color)) {  //判断是否是VIP及可用配色方案,如无一条件成立,即将颜色置初始
            color = "#26a69a";
        }

        //+++++++++背景样式的初始化+++++++++
        views.setInt(R.id.bubble_body_1, "setBackgroundColor", Color.parseColor(color));
        views.setInt(R.id.bubble_body_2, "setBackgroundColor", Color.parseColor(color));

        Bitmap circle_round = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, color);
        views.setImageViewBitmap(R.id.circle_round_1, circle_round);
        views.setImageViewBitmap(R.id.circle_round_2, circle_round);
        views.setImageViewBitmap(R.id.circle_round_3, circle_round);
        views.setImageViewBitmap(R.id.circle_round_4, circle_round);
        //-------背景样式的初始化-------

        views.setTextViewText(R.id.rss_title_tv, item.getTitle());
        views.setTextColor(R.id.rss_title_tv, Color.parseColor(dwStyle.font_color));
        views.setTextViewTextSize(R.id.rss_title_tv, TypedValue.COMPLEX_UNIT_SP, dwStyle.font_size);

        // The second text line shows the item's date string in rss_url_tv, using the font color
        // but not the font size.
        views.setTextViewText(R.id.rss_url_tv, item.getPubDate_str());
        views.setTextColor(R.id.rss_url_tv, Color.parseColor(dwStyle.font_color));

        //+++++++++填充点击意图+++++++++
        Intent fillInIntent = new Intent();
        // The link travels as RSS_URL_KEY, and onReceive forwards it to RssPreviewDialog.
        fillInIntent.putExtra("RSS_URL_KEY", item.getLink());
        views.setOnClickFillInIntent(R.id.parent_layout, fillInIntent);//点击之前设置view监听;这里的fillInIntent会附带在setPendingIntentTemplate设定的意图上
        //--------------------------------

        return views;
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, appWidgetManager, appWidgetId);
            notifyDataChanged(context, appWidgetId); //通知ListView重新调用onDataSetChanged
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Removes each deleted widget's stored style and file.
        for (int appWidgetId : appWidgetIds) {
            DwStyleFiles.deleteStyle(appWidgetId);
            FileStore.deleteFile(appWidgetId);
        }
    }

}
