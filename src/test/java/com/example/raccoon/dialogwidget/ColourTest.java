/*
 * Checks how widgets treat a colour outside the free palette, and the Material colour browser. The
 * first test saves "#123456" for a text widget's bubble and a note's background and sees both
 * drawn as "#26a69a" while no VIP login exists. It then caches a login that expires a day ahead,
 * opens MainActivity and expects both widgets to redraw in the chosen colour. The second test goes
 * from a colour dialog's neutral button to MdColorActivity, switches colour group and copies a
 * tapped hex code.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.bean.MDColor;
import com.example.raccoon.dialogwidget.ui.activity.MainActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.NoteConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextTextConfigActivity;
import com.example.raccoon.dialogwidget.util.LoginCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ColourTest {

    /**
     * Reads a bubble body's colour; the cast fails if that view's background is not a
     * ColorDrawable.
     */
    private static int bubbleColour(int widgetId, int bodyId) {
        return ((ColorDrawable) WidgetHost.view(widgetId).findViewById(bodyId).getBackground()).getColor();
    }

    @Test
    public void colourOutsideTheFreePaletteDrawsTealUntilTheUserIsVip() throws Exception {
        int text = WidgetHost.place(TextWidget.class, 0);
        int note = WidgetHost.place(NoteWidget.class);
        Activity screen = Screens.config(text, TextTextConfigActivity.class);
        Screens.typeInDialog(screen, R.id.bubble_color_btn, "#123456", AlertDialog.BUTTON_POSITIVE);
        Screens.save(screen);
        screen = Screens.config(note, NoteConfigActivity.class);
        Screens.typeInDialog(screen, R.id.bg_color_btn, "#123456", AlertDialog.BUTTON_POSITIVE);
        Screens.save(screen);

        assertEquals(Color.parseColor("#26a69a"), bubbleColour(text, R.id.left_bubble_body_1));
        assertEquals(Color.parseColor("#26a69a"), bubbleColour(note, R.id.bubble_body_1));

        // 86400000 ms is one day, so the cached user with userType 0 is VIP until this time
        // tomorrow.
        LoginCache.saveLogin("{\"userId\":\"u1\",\"userNick\":\"raccoon\",\"userType\":0,\"vipExpiryDate\":"
                + (System.currentTimeMillis() + 86400000L) + "}");
        LoginCache.loadLogin();
        // Nothing is saved again; the test expects opening MainActivity to redraw the placed
        // widgets now that the user is VIP.
        Robolectric.buildActivity(MainActivity.class).setup();
        WidgetHost.idle();

        assertEquals(Color.parseColor("#123456"), bubbleColour(text, R.id.left_bubble_body_1));
        assertEquals(Color.parseColor("#123456"), bubbleColour(note, R.id.bubble_body_1));
    }

    @Test
    public void mdColourScreenListsAGroupSwitchesGroupAndCopiesATappedHex() throws Exception {
        Activity screen = Screens.config(WidgetHost.place(TextWidget.class, 0), TextTextConfigActivity.class);
        screen.findViewById(R.id.bubble_color_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The bubble colour dialog's neutral button starts MdColorActivity, which is built from
        // the Intent the config screen started.
        MdColorActivity md = Screens.opened(MdColorActivity.class);
        GridView colors = md.findViewById(R.id.color_list_gv);
        // The grid opens on a group whose first entry is "#e0f2f1".
        assertEquals("#e0f2f1", ((MDColor) colors.getAdapter().getItem(0)).getValue());

        md.findViewById(R.id.color_btn).performClick();
        GridView groups = ShadowDialog.getLatestDialog().findViewById(R.id.color_group_gv);
        // Group 0 in the group dialog is the one named "red".
        groups.performItemClick(null, 0, 0);
        WidgetHost.idle();
        assertEquals("red", ((TextView) md.findViewById(R.id.color_name_tv)).getText().toString());

        // After the switch the same grid's child 4 holds "#ef5350"; tapping its item layout copies
        // the code to the clipboard and toasts it.
        colors.getChildAt(4).findViewById(R.id.color_item_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) md.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("#ef5350", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制颜色代码：#ef5350", ShadowToast.getTextOfLatestToast());
    }
}
