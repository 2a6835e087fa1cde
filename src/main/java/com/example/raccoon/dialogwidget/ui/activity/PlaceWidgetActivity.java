/*
 * Decides the widget type from the provider class name of the widget being placed and passes it to
 * place, which saves a DwStyle for that id and type, sends the provider an update broadcast for
 * just that id, and returns the id with RESULT_OK. Types 4 to 9 come straight from the six listed
 * providers; any other provider gets a picker whose item index becomes the type.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

/**
 * 放置微件时由系统打开(appwidget-provider的configure)：为新微件建立初始样式，类型由微件决定，
 * 文本微件则询问是文本、时间、天气还是快递(0-3)，然后刷新微件并返回RESULT_OK。
 */
public class PlaceWidgetActivity extends BaseActivity {
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 中途退出时不放置微件
        setResult(RESULT_CANCELED);
        // INVALID_APPWIDGET_ID when the extra is missing; getAppWidgetInfo then returns null and
        // the activity closes with the canceled result already set.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
        if (info == null) {
            finish();
            return;
        }
        // Matched on the full class name, so a provider class that is renamed or moved without
        // changing these branches falls through to the picker.
        String provider = info.provider.getClassName();
        if (provider.equals(TextListWidget.class.getName())) {
            place(4);
        } else if (provider.equals(ChatWidget.class.getName())) {
            place(5);
        } else if (provider.equals(ImageWidget.class.getName())) {
            place(6);
        } else if (provider.equals(NoteWidget.class.getName())) {
            place(7);
        } else if (provider.equals(RssWidget.class.getName())) {
            place(8);
        } else if (provider.equals(OneWidget.class.getName())) {
            place(9);
        } else {
            // The item index is the type; for example, tapping "天气" gives which 2, which is saved
            // as type 2.
            new AlertDialog.Builder(this)
                    .setTitle("选择微件类型")
                    .setItems(new String[]{"文本", "时间", "天气", "快递"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            place(which);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the picker without a choice finishes the activity with no
                            // style saved.
                            finish();
                        }
                    })
                    .show();
        }
    }

    private void place(int type) {
        // Saved before the broadcast so that the provider finds the style when it redraws.
        DwStyleFiles.saveStyle(new DwStyle(widgetId, type));
        // Looked up again rather than kept from onCreate; the id was already checked there, so the
        // lookup is not null.
        ComponentName provider = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId).provider;
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        sendBroadcast(update);
        // The id goes back in the result together with RESULT_OK so that the host keeps the newly
        // placed widget.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
