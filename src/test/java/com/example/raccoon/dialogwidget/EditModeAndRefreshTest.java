/*
 * Covers the global edit mode and the periodic refresh jobs. Edit mode is switched both from the
 * main screen's switch and from the quick settings tile, and each placed widget's edit button must
 * follow it. A screen-on broadcast is expected to schedule six periodic jobs with fixed ids,
 * services and intervals.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;

import android.app.job.JobInfo;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.view.View;
import android.widget.Switch;

import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.service.ChatService;
import com.example.raccoon.dialogwidget.service.ExpressService;
import com.example.raccoon.dialogwidget.service.OneService;
import com.example.raccoon.dialogwidget.service.RssService;
import com.example.raccoon.dialogwidget.service.TimeService;
import com.example.raccoon.dialogwidget.service.WeatherService;
import com.example.raccoon.dialogwidget.service.WidgetEditService;
import com.example.raccoon.dialogwidget.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditModeAndRefreshTest {

    /**
     * The widget id goes into the failure message so the widget at fault is named.
     */
    private static void assertEditButtons(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals("widget " + id, visibility, WidgetHost.view(id).findViewById(R.id.edit_bt).getVisibility());
        }
    }

    @Test
    public void mainSwitchAndTileShowOrHideEveryWidgetsEditButton() throws Exception {
        int[] ids = {WidgetHost.place(TextWidget.class, 0), WidgetHost.place(NoteWidget.class), WidgetHost.place(ImageWidget.class)};
        // New widgets start with edit mode on.
        assertEditButtons(View.VISIBLE, ids);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) main.findViewById(R.id.edit_mode_sw)).setChecked(false);
        // Idles so the widget updates posted by the switch have run before the views are read.
        WidgetHost.idle();
        assertEditButtons(View.GONE, ids);

        WidgetEditService tile = Robolectric.buildService(WidgetEditService.class).create().get();
        tile.onStartListening();
        // The tile shows inactive because the switch just turned edit mode off.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        // A tap turns edit mode back on, labels the tile and shows the buttons again.
        tile.onClick();
        WidgetHost.idle();
        assertEquals("编辑模式", tile.getQsTile().getLabel().toString());
        assertEditButtons(View.VISIBLE, ids);
    }

    @Test
    public void screenOnSchedulesTheSixRefreshJobs() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        WidgetHost.idle();

        // Each row is job id, service class and interval in minutes.
        Object[][] jobs = {{1, ChatService.class, 15}, {2, TimeService.class, 60}, {3, ExpressService.class, 15},
                {4, RssService.class, 15}, {5, WeatherService.class, 60}, {6, OneService.class, 720}};
        for (Object[] expected : jobs) {
            JobInfo job = Jobs.pending((Integer) expected[0]);
            assertEquals(((Class<?>) expected[1]).getName(), job.getService().getClassName());
            // Minutes to milliseconds: 15 becomes 900,000 and 720 becomes 43,200,000, twelve
            // hours.
            assertEquals((Integer) expected[2] * 60 * 1000L, job.getIntervalMillis());
        }
    }
}
