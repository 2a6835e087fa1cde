/*
 * Broadcast receiver that turns an action string into work: "Update_Wait_Tip" shows a toast, and
 * each widget action schedules its refresh jobs to run at once. The text widget action starts
 * three jobs (time, express and weather), while each of the other actions starts one.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.example.raccoon.dialogwidget.base.BaseActivity;

/**
 * 手动刷新：点击组件后立即运行对应的刷新任务；任务在一分钟内刚刷新过时回发"Update_Wait_Tip"提示稍后再试
 */
public class HMUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Returns early because a switch on a null String throws NullPointerException.
        if (action == null) {
            return;
        }
        switch (action) {
            case "Update_Wait_Tip":
                BaseActivity.showToast("刚刚已刷新，请一分钟后再试！");
                break;
            case "Update_TextWidget":
                runNow(context, 12, TimeService.class);
                runNow(context, 13, ExpressService.class);
                runNow(context, 15, WeatherService.class);
                break;
            case "Update_ChatWidget":
                runNow(context, 11, ChatService.class);
                break;
            case "Update_RssWidget":
                runNow(context, 14, RssService.class);
                break;
            case "Update_OneWidget":
                runNow(context, 16, OneService.class);
                break;
        }
    }

    //一次性任务，id与UpdateReceiver的周期任务(1-6)错开，不会替换它们
    private void runNow(Context context, int jobId, Class<?> service) {
        PersistableBundle extras = new PersistableBundle();
        // Marks the job as manual; UpdateThrottle reads this key and, when it is 1, sends the wait
        // tip back instead of skipping silently.
        extras.putInt("Update_Wait_Tip", 1);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, service));
        // A deadline of 0 lets the job run right away instead of waiting for other conditions.
        builder.setOverrideDeadline(0);
        builder.setExtras(extras);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same id replaces a pending job with that id rather than
        // queueing a second one, so repeated taps do not pile up.
        scheduler.schedule(builder.build());
    }
}
