/*
 * Renders a note widget: text in a coloured bubble, aligned left, right or centre.
 * updateNoteWidget loads the widget's DwStyle, checks the bubble colour against App.isVip() and
 * App.hosts, fills placeholder text and a default alignment, then picks one of three text views by
 * gravity and pushes the views to AppWidgetManager. Tapping the note opens EditNoteDialog and the
 * edit button opens NoteConfigActivity, both carrying the widget id. onDeleted removes the saved
 * style of each removed widget.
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
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.ui.activity_config.NoteConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditNoteDialog;

public class NoteWidget extends AppWidgetProvider {
    private static final String TAG = "NoteWidget";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            updateNoteWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            DwStyleFiles.deleteStyle(appWidgetId);
        }
    }


    /**
     * 更新 便签 的widget
     */
    public static void updateNoteWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        final DwStyle style = DwStyleFiles.loadStyle(appWidgetId);

        // No saved style means no update is pushed.
        if (style == null) {
            return;
        }

        // Colour check as in the other widgets: an unparseable colour or, for non-VIP users, a
        // colour outside App.hosts becomes "#26a69a".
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

        // Empty content is replaced by a placeholder string so the bubble is never blank.
        if (TextUtils.isEmpty(style.content)) {
            style.content = "（未记录便签）";
        }
        // An unset gravity (0) and CENTER_VERTICAL are both turned into CENTER, e.g. a stored 16
        // (CENTER_VERTICAL) becomes 17 (CENTER) and takes the centre case below.
        if (style.gravity==0||style.gravity==Gravity.CENTER_VERTICAL) {
            style.gravity = Gravity.CENTER;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_note);
        int noteTvId = R.id.right_note_tv;
        // The layout holds one text view per alignment; each named case shows one, hides the other
        // two and records it in noteTvId. Other values such as START or LEFT|CENTER_VERTICAL reach
        // default, which writes to the centre view and leaves visibility as the layout has it.
        switch (style.gravity) {
            case Gravity.LEFT:
                views.setViewVisibility(R.id.center_note_tv, View.GONE);
                views.setViewVisibility(R.id.left_note_tv, View.VISIBLE);
                views.setViewVisibility(R.id.right_note_tv, View.GONE);
                noteTvId = R.id.left_note_tv;
                break;
            case Gravity.RIGHT:
                views.setViewVisibility(R.id.center_note_tv, View.GONE);
                views.setViewVisibility(R.id.left_note_tv, View.GONE);
                views.setViewVisibility(R.id.right_note_tv, View.VISIBLE);
                noteTvId = R.id.right_note_tv;
                break;
            case Gravity.CENTER:
                views.setViewVisibility(R.id.center_note_tv, View.VISIBLE);
                views.setViewVisibility(R.id.left_note_tv, View.GONE);
                views.setViewVisibility(R.id.right_note_tv, View.GONE);
                noteTvId = R.id.center_note_tv;
                break;
            default:
                noteTvId = R.id.center_note_tv;
                break;
        }

        // Text, colour and size go only to the view chosen above.
        views.setTextViewText(noteTvId, style.content);
        views.setTextColor(noteTvId, Color.parseColor(style.font_color));
        views.setTextViewTextSize(noteTvId, TypedValue.COMPLEX_UNIT_SP, style.font_size);
        // l_r_val pads left and right, t_b_val top and bottom.
        views.setViewPadding(R.id.parent_layout, style.l_r_val, style.t_b_val, style.l_r_val, style.t_b_val);//设置左右上下

        // Body views and the four round pieces share one colour so they form a single bubble; the
        // tinted bitmap is built once.
        views.setInt(R.id.bubble_body_1, "setBackgroundColor", Color.parseColor(bg_color));
        views.setInt(R.id.bubble_body_2, "setBackgroundColor", Color.parseColor(bg_color));

        Bitmap bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, bg_color);
        views.setImageViewBitmap(R.id.circle_round_1, bitmap);
        views.setImageViewBitmap(R.id.circle_round_2, bitmap);
        views.setImageViewBitmap(R.id.circle_round_3, bitmap);
        views.setImageViewBitmap(R.id.circle_round_4, bitmap);


        // The widget id is passed so EditNoteDialog knows which note to edit, and is reused as the
        // request code so each widget keeps its own PendingIntent.
        Intent clickIntent = new Intent(App.getContext(), EditNoteDialog.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
        views.setOnClickPendingIntent(R.id.parent_layout, PendingIntent.getActivity(App.getContext(), style.widget_id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        Intent intent = new Intent(context, NoteConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code appWidgetId keeps each widget's config PendingIntent and its extra
        // separate.
        views.setOnClickPendingIntent(R.id.edit_bt, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        SharedPreferences sharedPreferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // Missing "edit_mode" counts as true, so the edit button shows by default.
        boolean editMode = sharedPreferences.getBoolean("edit_mode", true);
        if (editMode) {
            views.setViewVisibility(R.id.edit_bt, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.edit_bt, View.GONE);
        }

        manager.updateAppWidget(appWidgetId, views);
    }
}
