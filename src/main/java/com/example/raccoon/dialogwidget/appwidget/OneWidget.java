/*
 * Renders a text widget with an optional second line in a coloured bubble; tapping the bubble
 * sends a refresh broadcast. updateOneWidget loads the DwStyle saved for the id, checks the colour
 * against App.isVip() and App.hosts, fills placeholders for empty text, and pushes the views to
 * AppWidgetManager. The edit button opens OneConfigActivity and is shown only while "edit_mode" is
 * not false; onDeleted removes the saved style.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.service.HMUpdateReceiver;
import com.example.raccoon.dialogwidget.ui.activity_config.OneConfigActivity;

public class OneWidget extends AppWidgetProvider {
    private static final String TAG = "OneWidget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateOneWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            DwStyleFiles.deleteStyle(appWidgetId);
        }
    }


    public static void updateOneWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        DwStyle style = DwStyleFiles.loadStyle(appWidgetId);

        // Without a saved style nothing is rendered.
        if (style == null) {
            return;
        }

        // An unparseable colour, or for non-VIP users a colour outside App.hosts, falls back
        // to "#26a69a".
        String bg_color = style.bg_color;
        try {
            Color.parseColor(bg_color);
        } catch (Exception e) {
            bg_color = "#26a69a";
        }
        if (!App.isVip()) {
            if (!App.hosts.contains(bg_color)) {
                bg_color = "#26a69a";
            }
        }

        // Empty texts get placeholder strings written into the loaded style, so neither line
        // renders blank.
        if (TextUtils.isEmpty(style.content)) {
            style.content = "（点击此处可刷新）";
        }
        if (TextUtils.isEmpty(style.one_en_content)) {
            style.one_en_content = "（空）";
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_one);

        views.setTextViewText(R.id.one_tv, style.content);
        views.setTextColor(R.id.one_tv, Color.parseColor(style.font_color));
        views.setTextViewTextSize(R.id.one_tv, TypedValue.COMPLEX_UNIT_SP, style.font_size);


        // l_r_val sets left and right padding, t_b_val top and bottom.
        views.setViewPadding(R.id.parent_layout, style.l_r_val, style.t_b_val, style.l_r_val, style.t_b_val);//设置左右上下


        // show_en toggles the second line, which reuses the main line's font colour and size.
        if (style.show_en) {
            views.setViewVisibility(R.id.one_en_tv, View.VISIBLE);
            views.setTextViewText(R.id.one_en_tv, style.one_en_content);
            views.setTextColor(R.id.one_en_tv, Color.parseColor(style.font_color));
            views.setTextViewTextSize(R.id.one_en_tv, TypedValue.COMPLEX_UNIT_SP, style.font_size);
        } else {
            views.setViewVisibility(R.id.one_en_tv, View.GONE);
        }
        // Body views and round pieces share the checked colour; one tinted bitmap serves all four
        // pieces.
        views.setInt(R.id.bubble_body_1, "setBackgroundColor", Color.parseColor(bg_color));
        views.setInt(R.id.bubble_body_2, "setBackgroundColor", Color.parseColor(bg_color));
        Bitmap bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, bg_color);
        views.setImageViewBitmap(R.id.circle_round_1, bitmap);
        views.setImageViewBitmap(R.id.circle_round_2, bitmap);
        views.setImageViewBitmap(R.id.circle_round_3, bitmap);
        views.setImageViewBitmap(R.id.circle_round_4, bitmap);

        // The "Update_OneWidget" action goes to HMUpdateReceiver; widget_id as request code keeps
        // one PendingIntent per widget.
        Intent refreshIntent = new Intent(App.getContext(), HMUpdateReceiver.class);
        refreshIntent.setAction("Update_OneWidget");
        views.setOnClickPendingIntent(R.id.parent_layout, PendingIntent.getBroadcast(App.getContext(), style.widget_id, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        Intent intent = new Intent(context, OneConfigActivity.class);
        // The widget id extra tells OneConfigActivity which widget to edit; using it as request
        // code stops widgets overwriting each other's extra.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.edit_bt, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        SharedPreferences sharedPreferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // "edit_mode" defaults to true, so the button hides only once false is stored.
        boolean editMode = sharedPreferences.getBoolean("edit_mode", true);
        if (editMode) {
            views.setViewVisibility(R.id.edit_bt, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.edit_bt, View.GONE);
        }
        manager.updateAppWidget(appWidgetId, views);
    }
}
