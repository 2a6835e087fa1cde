/*
 * Checks small behaviours shared by the config screens: where the font size bar starts, that
 * cancel closes the express content dialog, and that a bubble colour dialog starts from the picked
 * palette colour. It also checks that each screen opened without a widget id toasts a load failure
 * and finishes. Screens are opened for widgets placed through WidgetHost, so they carry a real
 * widget id, except in the last test, which builds them with no Intent.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.ChatConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ExpressTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ImageConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.NoteConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.OneConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.RssConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextListConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TimeTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.WeatherTextActivity;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Slips in the config screens that showed a wrong value, left a dialog open or stayed open with nothing loaded. */
@RunWith(RobolectricTestRunner.class)
public class ConfigSlipsTest {

    @Test
    public void fontSizeBarStartsAtTheSavedSizeAndTouchingItKeepsIt() throws Exception {
        // TextWidget placed with type 0 and with type 3 opens two different config screens, so
        // both are covered.
        Activity[] screens = {
                Screens.config(WidgetHost.place(TextWidget.class, 0), TextTextConfigActivity.class),
                Screens.config(WidgetHost.place(TextWidget.class, 3), ExpressTextConfigActivity.class),
                Screens.config(WidgetHost.place(ChatWidget.class), ChatConfigActivity.class),
                Screens.config(WidgetHost.place(RssWidget.class), RssConfigActivity.class),
                Screens.config(WidgetHost.place(TextListWidget.class), TextListConfigActivity.class)};
        for (Activity screen : screens) {
            SeekBar fontSize = screen.findViewById(R.id.font_size_sb);
            // Each screen starts a new widget at progress 6; the class name in the message tells
            // which screen failed.
            assertEquals(screen.getClass().getSimpleName(), 6, fontSize.getProgress());
        }
        TextTextConfigActivity text = (TextTextConfigActivity) screens[0];
        // Stopping a touch without moving the bar must keep the size: the saved style shows 16,
        // progress 6 plus 10.
        text.onStopTrackingTouch(text.findViewById(R.id.font_size_sb));
        Screens.save(text);
        // The widget id is read back from the screen's own Intent; the -1 default applies only if
        // the extra were absent.
        assertEquals(16, DwStyleFiles.loadStyle(text.getIntent().getIntExtra("appWidgetId", -1)).font_size);
    }

    @Test
    public void expressContentDialogCancelCloses() throws Exception {
        Activity screen = Screens.config(WidgetHost.place(TextWidget.class, 3), ExpressTextConfigActivity.class);

        // typeInDialog types the text and presses the given button, here the negative one.
        AlertDialog dialog = Screens.typeInDialog(screen, R.id.font_content_btn, "不要了", AlertDialog.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
    }

    @Test
    public void bubbleColourDialogsStartFromTheBubbleColour() throws Exception {
        Activity[] screens = {
                Screens.config(WidgetHost.place(ChatWidget.class), ChatConfigActivity.class),
                Screens.config(WidgetHost.place(TextListWidget.class), TextListConfigActivity.class)};
        for (Activity screen : screens) {
            ((GridView) screen.findViewById(R.id.bubble_color_gv)).performItemClick(null, 2, 2);
            // Palette entry 2 is picked first, so the colour dialog is expected to open with that
            // entry's hex, "#ec407a".
            screen.findViewById(R.id.bubble_color_btn).performClick();
            EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.content_et);
            assertEquals(screen.getClass().getSimpleName(), "#ec407a", input.getText().toString());
        }
    }

    @Test
    public void screenOpenedWithoutAWidgetIdSaysLoadingFailedAndCloses() throws Exception {
        for (Class<? extends Activity> type : List.of(ChatConfigActivity.class, ExpressTextConfigActivity.class,
                ImageConfigActivity.class, NoteConfigActivity.class, OneConfigActivity.class, RssConfigActivity.class,
                TextListConfigActivity.class, TextTextConfigActivity.class, TimeTextConfigActivity.class,
                WeatherTextActivity.class)) {
            // Reset before each screen so a toast left by the previous one cannot satisfy the
            // wait.
            ShadowToast.reset();
            // Built with no Intent, so there is no appWidgetId extra.
            Activity screen = Robolectric.buildActivity(type).setup().get();
            Await.until(() -> "加载失败...".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
