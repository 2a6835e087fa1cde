/*
 * Schedules six periodic JobScheduler jobs, with ids 1 to 6, one for each data-source service.
 * This happens on a screen-on or screen-off broadcast, or on an intent with no action. Scheduling
 * again with an id already in use replaces that job, so repeated broadcasts do not pile up
 * duplicates.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("UpdateReceiver", "onReceive: 收到广播:" + action);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Any other action schedules nothing.
        if (action == null || action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
            //聊天数据
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, ChatService.class));
            // 15 minutes in milliseconds (900000), the shortest period JobScheduler allows from
            // Android N on.
            builder.setPeriodic(15 * 60 * 1000);
            scheduler.schedule(builder.build());
            //时间数据
            builder = new JobInfo.Builder(2, new ComponentName(context, TimeService.class));
            // One hour, 3600000 ms.
            builder.setPeriodic(1 * 60 * 60 * 1000);
            scheduler.schedule(builder.build());
            //快递数据
            builder = new JobInfo.Builder(3, new ComponentName(context, ExpressService.class));
            builder.setPeriodic(15 * 60 * 1000);
            scheduler.schedule(builder.build());
            //RSS数据
            builder = new JobInfo.Builder(4, new ComponentName(context, RssService.class));
            builder.setPeriodic(15 * 60 * 1000);
            scheduler.schedule(builder.build());
            //天气数据
            builder = new JobInfo.Builder(5, new ComponentName(context, WeatherService.class));
            builder.setPeriodic(1 * 60 * 60 * 1000);
            scheduler.schedule(builder.build());
            //每日一句
            builder = new JobInfo.Builder(6, new ComponentName(context, OneService.class));
            // 12 hours, 43200000 ms.
            builder.setPeriodic(12 * 60 * 60 * 1000);
            scheduler.schedule(builder.build());
        }
    }
}
