/*
 * Refreshes RSS widget styles loaded with type 8 whose widget already has a stored file, throttled
 * through "rss_update_time" in the same way as the other update jobs. An RssLoadTask fetches and
 * parses each feed on a background thread. It stores the feed as JSON in FileStore under the
 * widget id, saves the feed title into the style, then redraws and notifies the widget. A shared
 * count of started tasks lets the last onPostExecute end the job.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.RssParser;

import java.util.Date;
import java.util.Map;

/**
 * RSS service.
 */
public class RssService extends JobService {

    private static final String TAG = RssService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Milliseconds since the last refresh; a missing stamp defaults to 0, so the first run
        // always refreshes.
        long elapsed = new Date().getTime() - preferences.getLong("rss_update_time", 0);
        Log.i(TAG, "onStartJob: " + elapsed);
        // A stamp in the future is reset to now, and the refresh proceeds.
        if (elapsed < 0) {
            editor.remove("rss_update_time");
            editor.putLong("rss_update_time", new Date().getTime());
            editor.commit();
        } else if (elapsed >= 0 && elapsed < 60 * 1000) {
            // The wait notice is sent only when the job carries the extra Update_Wait_Tip set to
            // 1; either way, a run within 60000 ms of the last one ends here.
            if (jobParameters.getExtras().getInt("Update_Wait_Tip", 0) == 1) {
                sendBroadcast(new Intent(this, HMUpdateReceiver.class).setAction("Update_Wait_Tip"));
            }
            return false;
        } else {
            editor.putLong("rss_update_time", new Date().getTime());
            editor.commit();
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(8);
        final int[] running = {0};
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            DwStyle style = entry.getValue();
            // Styles without a stored feed file are skipped before the counter increases. If none
            // qualify, the method returns false and the job ends at once.
            if (!FileStore.fileExists(style.widget_id)) {
                continue;
            }
            running[0]++;
            new RssLoadTask() {
                @Override
                protected void onPostExecute(Void result) {
                    // The job ends when the last of its feed tasks is done.
                    if (--running[0] == 0) {
                        jobFinished(jobParameters, false);
                    }
                }
            }.execute(style);
        }
        // true keeps the job running until its tasks are done and the last one calls jobFinished.
        return running[0] > 0;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        return false;
    }

    /**
     * Each task handles one style, doing network and file work in doInBackground off the main
     * thread. A null parse result leaves both the style and the stored file untouched.
     */
    class RssLoadTask extends AsyncTask<DwStyle, Void, Void> {
        @Override
        protected Void doInBackground(DwStyle... dwStyles) {
            DwStyle style = dwStyles[0];
            RssData rssData = RssParser.parseRss(style.rss_url);
            if (rssData == null) {
                return null;
            }
            style.rss_title = rssData.getTitle();
            FileStore.saveText(new GsonBuilder().disableHtmlEscaping().create().toJson(rssData, RssData.class), style.widget_id);
            DwStyleFiles.updateStyle(style);
            RssWidget.updateWidget(RssService.this, AppWidgetManager.getInstance(RssService.this), style.widget_id);
            // Both widget calls come after saveText and updateStyle, so they run with the new feed
            // and title already stored.
            RssWidget.notifyDataChanged(RssService.this, style.widget_id);
            return null;
        }
    }
}
