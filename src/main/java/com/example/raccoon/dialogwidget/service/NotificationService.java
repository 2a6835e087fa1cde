/*
 * Runs as a scheduled job that fetches one notification from ApiUrls.notificationUrl and shows it
 * at most once per message id. The response is parsed as ResultData, and its data string is parsed
 * again as NotificationData. The id of the last message shown is kept under "message_id" in the
 * "time" preferences, so a repeated id shows nothing. The request completes asynchronously, so
 * onStartJob returns true and the listener's onError or onFinish ends the job with jobFinished.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.NotificationData;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.NotificationHelper;

import java.util.Date;

/**
 * Notification service.
 */
public class NotificationService extends JobService {

    private static final String TAG = NotificationService.class.getSimpleName();

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        Log.i(TAG, "onStartJob: ");
        HttpUtils.get(ApiUrls.notificationUrl, null, null, new DataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, Object extra) {
                ResultData data;
                try {
                    data = new Gson().fromJson(result, ResultData.class);
                } catch (Exception e) {
                    // Malformed JSON returns without showing anything or storing an id.
                    return;
                }
                if (data.code == 0) {
                    SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // -1 is the default before any message has been shown, so the first message
                    // with any other id passes the check below.
                    int id = preferences.getInt("message_id", -1);
                    NotificationData message = new Gson().fromJson(data.data, NotificationData.class);
                    if (id != message.getId()) {
                        // Expiry is compared with the current epoch time in milliseconds, and an
                        // expiry equal to now still counts. An expired message is neither shown
                        // nor recorded.
                        if (message.getExpiry_time() >= new Date().getTime()) {
                            // The id is stored before the notification is shown, so later runs
                            // that fetch the same message skip it.
                            editor.putInt("message_id", message.getId());
                            editor.apply();
                            NotificationHelper notificationHelper = new NotificationHelper(NotificationService.this);
                            notificationHelper.show(message.getId(), message.getTitle(), message.getContent());
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                jobFinished(jobParameters, false);
            }

            @Override
            public void onFinish() {
                jobFinished(jobParameters, false);
            }
        });
        // true tells the scheduler that work continues after this method returns, until a callback
        // calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        Log.i(TAG, "onStopJob: ");
        // false means the job is not rescheduled when the system stops it early.
        return false;
    }

}
