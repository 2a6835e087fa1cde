/*
 * Supplies the rows of one RSS widget's list. The host calls onDataSetChanged, which reloads this
 * widget's style and saved feed JSON, and then calls getCount and getViewAt. Each row is drawn by
 * RssWidget.buildItemViews using the one shared style. The widget id arrives as an intent extra
 * when the factory is built, so each factory serves a single widget.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;

import java.util.ArrayList;
import java.util.List;

public class RssRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = "RssRemoteViewsFactory";
    /**
     * Starts empty, so getCount is 0 before the first load; a parsed feed replaces the list rather
     * than adding to it.
     */
    private List<RssData.Item> items = new ArrayList<>();
    private DwStyle style;
    private int widgetId = -1;

    public RssRemoteViewsFactory(Intent intent) {
        Log.i(TAG, "RssRemoteViewsFactory: ");
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    private void loadItems() {
        style = DwStyleFiles.loadStyle(widgetId);
        // Without a style no row can be drawn, so the file is not read and items keep whatever
        // they held before.
        if (style == null) {
            return;
        }
        if (FileStore.fileExists(widgetId)) {
            String savedJson = FileStore.loadText(widgetId);
            RssData rssData = new Gson().fromJson(savedJson, RssData.class);
            // Gson returns null for empty input; in that case the previous list is kept.
            if (rssData != null) {
                items = rssData.getItemList();
            }
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public void onDataSetChanged() {
        Log.i(TAG, "onDataSetChanged: ");
        loadItems();
    }

    @Override
    public void onDestroy() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // Gives the host no row when loadItems found no style.
        if (style == null) return null;
        return RssWidget.buildItemViews(App.getContext(), R.layout.appwidget_rss_item, items.get(i), style);
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

}
