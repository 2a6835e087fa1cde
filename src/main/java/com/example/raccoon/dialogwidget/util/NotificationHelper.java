/*
 * Posts notifications that open StartActivity when tapped, on a "message" channel that the
 * constructor creates on Android 8.0 and later. The notification id also serves as the
 * PendingIntent request code, so each id gets its own pending intent, and showing the same id
 * again replaces the earlier notification.
 */
package com.example.raccoon.dialogwidget.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.ui.activity.StartActivity;

/**
 * 显示服务器推送的通知，点击打开应用
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "message";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists keeps the importance the user chose, so
            // each new helper can make this call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void show(int id, String title, String content) {
        Intent intent = new Intent(context, StartActivity.class);
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with the same request code.
        // Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
