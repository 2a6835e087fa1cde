/*
 * Process-wide singleton list of open activities: callers add and remove them as they open and
 * close, and exitApp finishes every listed activity, empties the list and then kills the process.
 */
package com.example.raccoon.dialogwidget.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，用于退出程序
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    //关闭所有页面并结束进程
    public void exitApp(Context context) {
        // The loop runs over a copy, so removeActivity being called while an activity finishes
        // cannot change the list mid-iteration and throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
