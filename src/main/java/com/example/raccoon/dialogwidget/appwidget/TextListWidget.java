/*
 * Draws each text-list widget. updateWidget reads the widget's style and, only when a saved file
 * exists, binds the list to TextListRemoteViewsService; otherwise it shows the empty view.
 * onUpdate redraws each widget and then asks the host to reload its list. onDeleted removes the
 * style and file kept for each widget id.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.ui.activity_config.TextListConfigActivity;

public class TextListWidget extends AppWidgetProvider {

    private static final String TAG = "TextListWidget";

    public TextListWidget() {
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widget_id){
        DwStyle dwStyle = DwStyleFiles.loadStyle(widget_id);
        // Without a stored style the widget is left as it is.
        if (dwStyle == null)return;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_text_list);

        //是否存在json文件
        if (FileStore.fileExists(widget_id)) {
            views.setViewVisibility(R.id.text_list_lv, View.VISIBLE);
            views.setViewVisibility(R.id.null_tv, View.GONE);

            Intent service = new Intent(App.getContext(), TextListRemoteViewsService.class);
            service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dwStyle.widget_id);
            // Setting the intent's own URI as its data makes intents for different widget ids
            // unequal, so each widget gets its own factory instead of sharing one.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.text_list_lv, service);
        } else {
            views.setViewVisibility(R.id.text_list_lv, View.GONE);
            views.setViewVisibility(R.id.null_tv, View.VISIBLE);
        }

        //+++++++++Edit按钮+++++++++
        Intent configIntent = new Intent(context, TextListConfigActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widget_id);
        // Request code widget_id keeps one config PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT refreshes its extras on each redraw.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, widget_id, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.edit_bt,pendingIntent);
        //设置编辑按钮是否显示
        SharedPreferences pref = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // The edit button is shown unless edit_mode has been stored as false.
        boolean editMode = pref.getBoolean("edit_mode",true);
        if (editMode){
            views.setViewVisibility(R.id.edit_bt,View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.edit_bt,View.GONE);
        }
        //-------Edit按钮-------

        appWidgetManager.updateAppWidget(widget_id,views);
    }

    public static void notifyDataChanged(Context context, int widget_id){
        // Targets the list view by id; the host then calls onDataSetChanged on this widget's
        // factory.
        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widget_id,R.id.text_list_lv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context,appWidgetManager,appWidgetId);
            // Redrawing the views does not refresh list rows, so the data change is signalled
            // separately.
            notifyDataChanged(context,appWidgetId); //通知ListView重新调用onDataSetChanged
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
