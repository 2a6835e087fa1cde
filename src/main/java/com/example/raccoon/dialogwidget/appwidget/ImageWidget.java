/*
 * Shows one stored picture per widget, or a prompt view while no picture has been saved.
 * updateImageWidget reads the DwStyle saved for the id, asks FileStore whether a file exists for
 * widget_id, and shows the decoded image in one of two image views chosen by img_scale_type. The
 * edit button opens ImageConfigActivity for that widget and is hidden when "edit_mode" is false;
 * onDeleted removes the saved style.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.ui.activity_config.ImageConfigActivity;

// AppWidgetProvider 是一个简化了 BroadcastReceiver 用来处理 App Widget 广播的基类
public class ImageWidget extends AppWidgetProvider {
    private static final String TAG = "ImageWidget";

    // 在 widget 创建或更新时调用
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {
            updateImageWidget(context, appWidgetManager, appWidgetId);
        }
    }

    // widget 被删除时调用 清理相关数据
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            DwStyleFiles.deleteStyle(appWidgetId);
        }
    }

    public static void updateImageWidget(Context context, AppWidgetManager manager, int appWidgetId) {
        // Without a saved style the widget is left as it is.
        DwStyle style = DwStyleFiles.loadStyle(appWidgetId);

        if (style == null) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_image);

        if (FileStore.fileExists(style.widget_id)) {//加载过图片了
            views.setInt(R.id.init_tv, "setVisibility", View.GONE);

            // img_scale_type 1 selects the fit_xy view; any other value selects the center_inside
            // view, and the unused one is hidden so the picture shows once.
            if (style.img_scale_type == 1) {
                views.setInt(R.id.fit_xy_img, "setVisibility", View.VISIBLE);
                views.setInt(R.id.center_inside_img, "setVisibility", View.GONE);
                // The file is decoded again on each update, from the path FileStore gives for this
                // widget id.
                views.setImageViewBitmap(R.id.fit_xy_img, BitmapUtils.decodeFile(FileStore.getFilePath(style.widget_id)));
            } else {
                views.setInt(R.id.fit_xy_img, "setVisibility", View.GONE);
                views.setInt(R.id.center_inside_img, "setVisibility", View.VISIBLE);
                views.setImageViewBitmap(R.id.center_inside_img, BitmapUtils.decodeFile(FileStore.getFilePath(style.widget_id)));
            }

        } else {
            // No file yet, so the prompt text is shown in place of the image.
            views.setInt(R.id.fit_xy_img, "setVisibility", View.GONE);
            views.setInt(R.id.init_tv, "setVisibility", View.VISIBLE);
        }

        Intent intent = new Intent(context, ImageConfigActivity.class);
        // The widget id goes both into the extra and into the request code, keeping one distinct
        // PendingIntent per widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.edit_bt, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));


        SharedPreferences sharedPreferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
        // The edit button shows unless "edit_mode" has been stored as false.
        boolean editMode = sharedPreferences.getBoolean("edit_mode", true);
        if (editMode) {
            views.setViewVisibility(R.id.edit_bt, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.edit_bt, View.GONE);
        }

        manager.updateAppWidget(appWidgetId, views);
    }
}
