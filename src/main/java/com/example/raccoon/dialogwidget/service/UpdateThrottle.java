/*
 * A shared gate for the refresh jobs, with one timestamp per key so that each job type is limited
 * on its own.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * 刷新任务的一分钟限制，时间记在prefs "time"中
 */
class UpdateThrottle {

    //一分钟内刚刷新过时返回true（手动刷新时回发提示），否则记下本次时间并返回false
    static boolean tooSoon(JobService service, JobParameters jobParameters, String key) {
        SharedPreferences preferences = service.getSharedPreferences("time", Context.MODE_PRIVATE);
        // A missing key reads as 0, so elapsed is very large and the first run passes; a negative
        // elapsed, from a clock set back, also passes and resets the time.
        long elapsed = new Date().getTime() - preferences.getLong(key, 0);
        if (elapsed >= 0 && elapsed < 60 * 1000) {
            if (jobParameters.getExtras().getInt("Update_Wait_Tip", 0) == 1) {
                service.sendBroadcast(new Intent(service, HMUpdateReceiver.class).setAction("Update_Wait_Tip"));
            }
            return true;
        }
        // commit writes to storage before returning. Example: last run at 10000 ms and now 50000
        // gives elapsed 40000, below 60000, so the run is skipped; at 80000 elapsed is 70000, so
        // it runs and stores 80000.
        preferences.edit().putLong(key, new Date().getTime()).commit();
        return false;
    }
}
