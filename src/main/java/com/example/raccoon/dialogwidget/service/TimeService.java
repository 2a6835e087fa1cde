/*
 * Recomputes the time content of every text-widget style of type 1. It then broadcasts
 * APPWIDGET_UPDATE to all TextWidget instances so they redraw. Runs are throttled to once a minute
 * through "time_update_time" in the "time" preferences. All the work is synchronous, so onStartJob
 * returns false and never calls jobFinished.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import java.util.Date;
import java.util.Map;

public class TimeService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.i("TimeService", "onStartJob: ");
        SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Example: a stamp 45 s old gives 45000 ms, and the run stops below; a missing stamp reads
        // as 0, so the first run proceeds.
        long elapsed = new Date().getTime() - preferences.getLong("time_update_time", 0);
        Log.i("TimeService", "onStartJob: " + elapsed);
        // A future stamp, for example after a clock change, is replaced with now instead of
        // blocking refreshes.
        if (elapsed < 0) {
            editor.remove("time_update_time");
            editor.putLong("time_update_time", new Date().getTime());
            editor.commit();
        } else if (elapsed >= 0 && elapsed < 60 * 1000) {
            if (jobParameters.getExtras().getInt("Update_Wait_Tip", 0) == 1) {
                sendBroadcast(new Intent(this, HMUpdateReceiver.class).setAction("Update_Wait_Tip"));
            }
            return false;
        } else {
            editor.putLong("time_update_time", new Date().getTime());
            editor.commit();
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(1);
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            DwStyle style = entry.getValue();
            // The style returned by fillTimeContent is the one written back.
            style = DwStyleFiles.fillTimeContent(style);
            DwStyleFiles.updateStyle(style);
        }
        Intent intent = new Intent(this, TextWidget.class);
        Bundle bundle = new Bundle();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        // "appWidgetIds" is the key AppWidgetManager.EXTRA_APPWIDGET_IDS stands for, so the
        // provider's onUpdate receives every placed TextWidget id.
        bundle.putIntArray("appWidgetIds", widgetManager.getAppWidgetIds(new ComponentName(getPackageName(), TextWidget.class.getName())));
        intent.putExtras(bundle);
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        sendBroadcast(intent);
        // false: everything has already finished by this point.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
