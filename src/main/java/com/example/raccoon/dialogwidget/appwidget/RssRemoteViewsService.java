package com.example.raccoon.dialogwidget.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * 安卓系统会在当包含 gridview 或 listiew 的 widget 需要加载
 * gridview 或 listiew 的时候 调用此服务
 */
public class RssRemoteViewsService extends RemoteViewsService {
    private static final String TAG = "RssRemoteViewsService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets a new factory, built from the intent the caller passed in.
        return new RssRemoteViewsFactory(intent);
    }
}
