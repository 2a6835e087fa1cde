/*
 * Refreshes every daily-sentence widget style loaded with type 9 from a remote sentence API, at
 * most once a minute, through "one_update_time" in the "time" preferences. Each style gets its own
 * GET request, and the style is passed as the extra so the callback knows which widget it belongs
 * to. A successful response stores the note and English content in the style, saves it and redraws
 * that widget. A shared counter tracks the requests still outstanding, so the job ends when the
 * last one finishes.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.OneData;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.ResponseDecoder;

import java.util.Date;
import java.util.Map;

public class OneService extends JobService {

    private static final String TAG = OneService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Log.i(TAG, "onStartJob: ");
        SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // elapsed is the number of milliseconds since the last refresh. With no stored time the
        // default 0 makes it the whole epoch time, so the first run always refreshes.
        long elapsed = new Date().getTime() - preferences.getLong("one_update_time", 0);
        Log.i(TAG, "onStartJob: " + elapsed);
        // A negative value means the stored time lies in the future, for example after the clock
        // is set back. The stamp is reset to now and the refresh goes ahead.
        if (elapsed < 0) {
            editor.remove("one_update_time");
            editor.putLong("one_update_time", new Date().getTime());
            editor.commit();
        } else if (elapsed >= 0 && elapsed < 60 * 1000) {
            // HMUpdateReceiver is asked to show a wait notice only when the job was started with
            // the extra Update_Wait_Tip set to 1.
            if (jobParameters.getExtras().getInt("Update_Wait_Tip", 0) == 1) {
                sendBroadcast(new Intent(this, HMUpdateReceiver.class).setAction("Update_Wait_Tip"));
            }
            // false: nothing is pending, so the job is complete at once.
            return false;
        } else {
            editor.putLong("one_update_time", new Date().getTime());
            editor.commit();
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(9);
        // A one-element array lets the anonymous callbacks change a count that the lambda-style
        // capture requires to be final.
        final int[] running = {0};
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            running[0]++;
            HttpUtils.get("http://open.iciba.com/dsapi", null, entry.getValue(), new DataListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String response, Object extra) {

                    // The raw response goes through ResponseDecoder before it is parsed as JSON.
                    String result = ResponseDecoder.decode(response);
                    Log.i(TAG, "onResultData: " + result);
                    OneData message = new Gson().fromJson(result, OneData.class);
                    // Gson returns null for empty input, in which case no style is changed.
                    if (message != null) {
                        DwStyle style = (DwStyle) extra;
                        style.content = message.getNote();
                        style.one_en_content = message.getContent();
                        DwStyleFiles.updateStyle(style);
                        // Only the widget whose style was just saved is redrawn.
                        OneWidget.updateOneWidget(OneService.this, AppWidgetManager.getInstance(OneService.this), style.widget_id);
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onFinish() {
                    // The job ends when the last of its requests is done.
                    if (--running[0] == 0) {
                        jobFinished(jobParameters, false);
                    }
                }
            });
        }
        // true keeps the job running until its requests are done and onFinish calls jobFinished.
        return running[0] > 0;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // false: the job is not rescheduled after the system stops it.
        return false;
    }
}
