/*
 * Renders a chat widget with two speech bubbles: a left one built from the "other" fields of the
 * widget's DwStyle, and a right one built from the plain fields and the current user's nick. For
 * each widget id, updateChatWidget loads the style saved through DwStyleFiles, checks the bubble
 * colours against App.isVip() and App.hosts, fills a RemoteViews, wires three tap targets and
 * pushes the result to AppWidgetManager. onDeleted drops the saved style of removed widgets. The
 * "edit_mode" flag in the "widget" SharedPreferences decides whether the edit button is shown.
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
import com.example.raccoon.dialogwidget.ui.activity_config.ChatConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.SendMsgDialog;

public class ChatWidget extends AppWidgetProvider {
    private static final String TAG = "ChatWidget";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id is rendered on its own; an id with no saved style is skipped inside
        // updateChatWidget.
        for (int appWidgetId : appWidgetIds) {
            updateChatWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Removes the style saved under this widget id so it is dropped along with the widget.
            DwStyleFiles.deleteStyle(appWidgetId);
        }
    }

    /**
     * 更新 聊天 的widget
     */
    public static void updateChatWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        // With no saved style the method returns early and nothing is pushed to the manager, so
        // the widget keeps its previous views.
        DwStyle style = DwStyleFiles.loadStyle(appWidgetId);

        if (style == null) {
            return;
        }

        // is_show_nick is unboxed at both visibility checks below, so a null value is set to true
        // first.
        if (style.is_show_nick == null) {
            style.is_show_nick = true;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_chat);

        {

            // These defaults cover only the left bubble's text: an empty colour becomes white and
            // a size of 0 becomes 16sp, written into the loaded style object.
            if (TextUtils.isEmpty(style.other_font_color)) {
                style.other_font_color = "#ffffff";
            }
            if (style.other_font_size == 0) {
                style.other_font_size = 16;
            }

            // An unparseable colour falls back to "#26a69a". A non-VIP user is also limited to
            // App.hosts, with the same fallback, so a paid colour saved earlier still renders
            // as teal.
            String other_bg_color = style.other_bg_color;
            try {
                Color.parseColor(other_bg_color);
            } catch (Exception e) {
                other_bg_color = "#26a69a";
            }
            if (!App.isVip()) {
                if (!App.hosts.contains(other_bg_color)) {
                    other_bg_color = "#26a69a";
                }
            }

            views.setTextViewText(R.id.left_content, style.other_content);
            views.setTextColor(R.id.left_content, Color.parseColor(style.other_font_color));
            views.setTextViewTextSize(R.id.left_content, TypedValue.COMPLEX_UNIT_SP, style.other_font_size);


            // Each bubble is made of two body views, a tail bitmap and four round pieces, all
            // given the same checked colour so they read as one shape.
            views.setInt(R.id.left_bubble_body_1, "setBackgroundColor", Color.parseColor(other_bg_color));
            views.setInt(R.id.left_bubble_body_2, "setBackgroundColor", Color.parseColor(other_bg_color));
            views.setImageViewBitmap(R.id.left_bubble_tail, BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, other_bg_color));

            // One tinted bitmap is shared by all four round pieces, so tinting runs once per
            // bubble.
            Bitmap bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, other_bg_color);
            views.setImageViewBitmap(R.id.left_circle_round_1, bitmap);
            views.setImageViewBitmap(R.id.left_circle_round_2, bitmap);
            views.setImageViewBitmap(R.id.left_circle_round_3, bitmap);
            views.setImageViewBitmap(R.id.left_circle_round_4, bitmap);

            // img_size is applied as equal padding on all four sides, so a larger value leaves
            // less room for the avatar inside its view.
            views.setViewPadding(R.id.left_img, style.img_size, style.img_size, style.img_size, style.img_size);

            // other_img holds encoded image bytes that BitmapUtils decodes; without them the
            // launcher icon is shown.
            if (style.other_img != null) {
                views.setImageViewBitmap(R.id.left_img, BitmapUtils.decodeBytes(style.other_img));
            } else {
                views.setImageViewBitmap(R.id.left_img, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }

            // A null nick leaves whatever text the layout already has.
            if (style.other_nick != null) {
                views.setTextViewText(R.id.other_nick_tv, style.other_nick);
            }

            if (style.is_show_nick) {
                views.setInt(R.id.other_nick_tv, "setVisibility", View.VISIBLE);
            } else {
                views.setInt(R.id.other_nick_tv, "setVisibility", View.GONE);
            }
        }
        {

            // Same colour check as the left bubble, applied to the right bubble's bg_color.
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

            views.setTextViewText(R.id.right_content, style.content);
            views.setTextColor(R.id.right_content, Color.parseColor(style.font_color));
            views.setTextViewTextSize(R.id.right_content, TypedValue.COMPLEX_UNIT_SP, style.font_size);

            views.setInt(R.id.right_bubble_body_1, "setBackgroundColor", Color.parseColor(bg_color));
            views.setInt(R.id.right_bubble_body_2, "setBackgroundColor", Color.parseColor(bg_color));

            views.setImageViewBitmap(R.id.right_bubble_tail, BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, bg_color));

            Bitmap bitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, bg_color);
            views.setImageViewBitmap(R.id.right_circle_round_1, bitmap);
            views.setImageViewBitmap(R.id.right_circle_round_2, bitmap);
            views.setImageViewBitmap(R.id.right_circle_round_3, bitmap);
            views.setImageViewBitmap(R.id.right_circle_round_4, bitmap);

            views.setViewPadding(R.id.right_img, style.img_size, style.img_size, style.img_size, style.img_size);

            if (style.img != null) {
                views.setImageViewBitmap(R.id.right_img, BitmapUtils.decodeBytes(style.img));
            } else {
                views.setImageViewBitmap(R.id.right_img, BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            }

            // The right nick comes from the current user, not from the style; with no user the
            // layout text is kept.
            if (App.getCurrentUser() != null) {
                views.setTextViewText(R.id.nick_tv, App.getCurrentUser().getUserNick());
            }

            // Both nicks follow the same is_show_nick flag.
            if (!style.is_show_nick) {
                views.setInt(R.id.nick_tv, "setVisibility", View.GONE);
            } else {
                views.setInt(R.id.nick_tv, "setVisibility", View.VISIBLE);
            }
        }

        // Tapping the right text opens SendMsgDialog; widget_id is the request code, so every
        // widget gets its own PendingIntent.
        views.setOnClickPendingIntent(R.id.right_content, PendingIntent.getActivity(App.getContext()
                , style.widget_id, new Intent(App.getContext(), SendMsgDialog.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Tapping the left text sends the "Update_ChatWidget" action to HMUpdateReceiver.
        views.setOnClickPendingIntent(R.id.left_content, PendingIntent.getBroadcast(App.getContext(), style.widget_id, new Intent(App.getContext(), HMUpdateReceiver.class).setAction("Update_ChatWidget"), PendingIntent.FLAG_UPDATE_CURRENT));

        // Extras do not make two PendingIntents distinct, so the widget id is also the request
        // code; otherwise FLAG_UPDATE_CURRENT would overwrite one widget's id with another's.
        Intent intent = new Intent(context, ChatConfigActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.edit_bt, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        // "edit_mode" defaults to true, so the edit button shows until false is stored under that
        // key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        boolean editMode = sharedPreferences.getBoolean("edit_mode", true);
        if (editMode) {
            views.setViewVisibility(R.id.edit_bt, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.edit_bt, View.GONE);
        }

        manager.updateAppWidget(style.widget_id, views);
    }
}
