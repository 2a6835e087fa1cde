/*
 * Supplies the rows of one text-list widget. Each onDataSetChanged clears the list and rebuilds it
 * from the widget's saved file, and getViewAt draws each entry as a full text bubble through
 * TextWidget.buildWidgetViews. The widget id comes from the intent extra that
 * TextListRemoteViewsService passes in.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TextListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String TAG = "TextListRemoteViewsFactory";
    private List<DwStyle> styles = new ArrayList<>();
    private int widgetId = -1;

    public TextListRemoteViewsFactory(Intent intent) {
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    }

    private void loadStyles() {
        // The list is cleared first, so a missing file or a failed parse leaves fewer rows rather
        // than stale ones.
        styles.clear();

        if (!FileStore.fileExists(widgetId)){
            return;
        }

        try {
            String savedJson = FileStore.loadText(widgetId);
            // The file holds a JSON array of strings, and each string is itself a DwStyle JSON
            // object, so parsing takes two steps; for example ["{...}", "{...}"] yields two rows.
            Type type = new TypeToken<List<String>>(){}.getType();
            List<String> styleJsons = new Gson().fromJson(savedJson, type);
            for (String json : styleJsons) {
                DwStyle record = new Gson().fromJson(json, DwStyle.class);
                styles.add(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate: ");
    }

    @Override
    public void onDataSetChanged() {
        Log.i(TAG, "onDataSetChanged: ");
        loadStyles();
    }

    @Override
    public void onDestroy() {
        styles.clear();
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // Each row is built from its own DwStyle as a text bubble.
        return TextWidget.buildWidgetViews(App.getContext(), R.layout.appwidget_text, styles.get(i));
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, so an id follows a position rather than a particular style.
        return i;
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
    public boolean hasStableIds() {
        return true;
    }
}
