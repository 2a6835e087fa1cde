/*
 * A Quick Settings tile that toggles a boolean "edit_mode" in the "widget" preferences, which
 * defaults to true. onStartListening sets the tile's state and label from the stored flag. onClick
 * flips the tile state, stores the new flag, then broadcasts APPWIDGET_UPDATE to seven widget
 * providers so they redraw. It is limited to API 24 (N), where TileService exists.
 */
package com.example.raccoon.dialogwidget.service;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;

@TargetApi(Build.VERSION_CODES.N)
public class WidgetEditService extends TileService {
    private static final String TAG = "WidgetEditService";

    @Override
    public void onStartListening() {

        SharedPreferences preferences = getSharedPreferences("widget", Context.MODE_PRIVATE);
        // With no stored value, the tile shows as active with the edit-mode label.
        boolean state = preferences.getBoolean("edit_mode", true);
        if (state) {
            getQsTile().setState(Tile.STATE_ACTIVE);
            getQsTile().setLabel("编辑模式");
        } else {
            getQsTile().setState(Tile.STATE_INACTIVE);
            getQsTile().setLabel("使用模式");
        }
        // setState and setLabel take effect on screen only once updateTile is called.
        getQsTile().updateTile();
    }

    @Override
    public void onStopListening() {

    }

    @Override
    public void onTileAdded() {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    public void onClick() {
        SharedPreferences preferences = getSharedPreferences("widget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the active and inactive states toggle. Any other state, such as STATE_UNAVAILABLE,
        // leaves the flag unchanged, but the commit, the widget broadcasts and updateTile still
        // run.
        switch (getQsTile().getState()) {
            case Tile.STATE_ACTIVE:
                getQsTile().setState(Tile.STATE_INACTIVE);
                getQsTile().setLabel("使用模式");
                editor.putBoolean("edit_mode", false);
                break;
            case Tile.STATE_INACTIVE:
                getQsTile().setState(Tile.STATE_ACTIVE);
                getQsTile().setLabel("编辑模式");
                editor.putBoolean("edit_mode", true);
                break;
            default:
                break;
        }
        // commit writes synchronously, so the new flag is stored before updateWidgets sends its
        // broadcasts.
        editor.commit();
        updateWidgets();
        getQsTile().updateTile();

    }

    private void updateWidgets() {
        Intent intent;
        Bundle bundle;
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // Each provider class gets its own broadcast with the ids found for its ComponentName; a
        // provider with no placed widgets receives an empty array.
        for (Class c : new Class[]{TextWidget.class, TextListWidget.class, NoteWidget.class, ChatWidget.class, OneWidget.class, ImageWidget.class, RssWidget.class}) {
            intent = new Intent(this, c);
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            bundle = new Bundle();
            bundle.putIntArray("appWidgetIds", widgetManager.getAppWidgetIds(new ComponentName(this, c)));
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }
}
