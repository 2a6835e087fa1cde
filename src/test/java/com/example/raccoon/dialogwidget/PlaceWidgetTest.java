/*
 * Checks the widget_type each provider saves in its style when a widget is placed. Six providers
 * map to types 4 to 9, and a text widget stores whichever type from 0 to 3 is chosen for it. The
 * second test binds a text widget by hand, opens the placement screen, and cancels its type
 * dialog. It expects the screen to finish with RESULT_CANCELED and no style saved for that id.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.ui.activity.PlaceWidgetActivity;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaceWidgetTest {

    @Test
    public void placedWidgetGetsItsProvidersTypeAndATextWidgetTheChosenOne() throws Exception {
        // Each row pairs a provider class with the widget_type its saved style is expected to
        // hold.
        Object[][] providers = {{TextListWidget.class, 4}, {ChatWidget.class, 5}, {ImageWidget.class, 6},
                {NoteWidget.class, 7}, {RssWidget.class, 8}, {OneWidget.class, 9}};
        for (Object[] provider : providers) {
            // The cast is unchecked because the rows are Object arrays.
            int id = WidgetHost.place((Class<? extends AppWidgetProvider>) provider[0]);
            assertEquals(provider[1], DwStyleFiles.loadStyle(id).widget_type);
        }
        // Only TextWidget takes a chosen type, passed through the two-argument place.
        for (int type = 0; type <= 3; type++) {
            assertEquals(type, DwStyleFiles.loadStyle(WidgetHost.place(TextWidget.class, type)).widget_type);
        }
    }

    @Test
    public void backingOutOfTheTypeQuestionPlacesNothing() {
        // The widget and its provider info are set up directly so that the test builds
        // PlaceWidgetActivity itself and finds its type dialog still showing.
        int id = shadowOf(WidgetHost.manager()).createWidget(TextWidget.class, R.layout.appwidget_text);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), TextWidget.class);
        shadowOf(WidgetHost.manager()).putWidgetInfo(id, info);
        Activity place = Robolectric.buildActivity(PlaceWidgetActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
        // Idling runs the work the cancel posted before the checks.
        WidgetHost.idle();

        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(place).getResultCode());
        // A null style shows that nothing was saved for the cancelled id.
        assertNull(DwStyleFiles.loadStyle(id));
    }
}
