/*
 * Gives the host a TextListRemoteViewsFactory for each list binding; the intent carries the widget
 * id that the factory reads.
 */
package com.example.raccoon.dialogwidget.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TextListRemoteViewsService extends RemoteViewsService {

    private static final String TAG = "TextListRemoteViewsService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TextListRemoteViewsFactory(intent);
    }
}
