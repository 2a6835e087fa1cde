/*
 * Started service that returns START_NOT_STICKY in both branches. With no stored log it stops at
 * once; otherwise it posts readCrashLog() to crashAddUrl and deletes the log only when the reply
 * parses with code 0, so a failed or unreadable upload keeps the log for a later start. stopSelf
 * runs in onFinish, after the request has ended.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.CrashHandler;
import com.example.raccoon.dialogwidget.util.HttpUtils;

/**
 * 启动时上传上次保存的崩溃日志，上传成功后删除
 */
public class CrashService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!CrashHandler.hasCrashLog()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        HttpUtils.post(ApiUrls.crashAddUrl, CrashHandler.readCrashLog(), null, new DataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result, Object extra) {
                ResultData resultData = ResultData.parse(result);
                if (resultData != null && resultData.code == 0) {
                    CrashHandler.deleteCrashLog();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFinish() {
                stopSelf();
            }
        });
        // If the process dies during the upload the service is not recreated; the kept log is sent
        // again the next time the service is started.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
