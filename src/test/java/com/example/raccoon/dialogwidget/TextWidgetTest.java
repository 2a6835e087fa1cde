/*
 * Sets each option of a text widget on its config screen: content, font colour, bubble colour,
 * font size, side, vertical gravity and an avatar picked from the gallery. It then saves and
 * checks every option in the home-screen view. Tapping the shown text then opens EditTextDialog,
 * and its ok button replaces the widget's text.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.constants.StoragePaths;
import com.example.raccoon.dialogwidget.ui.activity_config.TextTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditTextDialog;
import com.example.raccoon.dialogwidget.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWidgetTest {

    @Test
    public void textBubbleSetInItsScreenShowsOnTheWidgetAndTappingItEditsTheText() throws Exception {
        // A red picture in the gallery's Camera album, which Gallery.pick later selects as the
        // avatar.
        Gallery.addPicture("Camera", "red.png", Color.RED);
        int id = WidgetHost.place(TextWidget.class, 0);
        TextTextConfigActivity screen = Screens.config(id, TextTextConfigActivity.class);

        Screens.typeInDialog(screen, R.id.font_content_btn, "你好", AlertDialog.BUTTON_POSITIVE);
        Screens.typeInDialog(screen, R.id.font_color_btn, "#000000", AlertDialog.BUTTON_POSITIVE);
        GridView colors = screen.findViewById(R.id.bubble_color_gv);
        // Grid position 1 is the bubble colour that the widget is expected to show as #ef5350.
        colors.performItemClick(null, 1, 1);
        SeekBar fontSize = screen.findViewById(R.id.font_size_sb);
        fontSize.setProgress(10);
        // The size is applied through onStopTrackingTouch, which is called by hand because no drag
        // takes place. Progress 10 ends up as 20 sp, as asserted below.
        screen.onStopTrackingTouch(fontSize);
        ((RadioGroup) screen.findViewById(R.id.position_rg)).check(R.id.position_right_rb);
        ((RadioGroup) screen.findViewById(R.id.gravity_rg)).check(R.id.gravity_top_rb);
        screen.findViewById(R.id.choose_btn).performClick();
        Gallery.pick(screen);
        Screens.save(screen);

        View widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.left_layout).getVisibility());
        TextView content = widget.findViewById(R.id.right_content);
        assertEquals("你好", content.getText().toString());
        assertEquals(Color.BLACK, content.getCurrentTextColor());
        // Dividing the text size in pixels by scaledDensity gives the size in sp, expected to be
        // 20.
        assertEquals(20f, content.getTextSize() / widget.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        // Masking out the horizontal bits compares only the vertical gravity that the radio button
        // set.
        assertEquals(Gravity.TOP, ((RelativeLayout) widget.findViewById(R.id.parent_layout)).getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
        assertEquals(Color.parseColor("#ef5350"), ((ColorDrawable) widget.findViewById(R.id.right_bubble_body_1).getBackground()).getColor());
        Bitmap head = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.right_img)).getDrawable()).getBitmap();
        // The avatar is expected to be 200 pixels wide and to match the image cached in img_cache
        // under the app directory.
        assertEquals(200, head.getWidth());
        assertTrue(head.sameAs(BitmapUtils.decodeFile(StoragePaths.appDir + "/img_cache")));

        EditTextDialog dialog = Screens.tap(id, R.id.right_content, EditTextDialog.class);
        ((EditText) dialog.findViewById(R.id.text_content_et)).setText("再见");
        dialog.findViewById(R.id.ok_btn).performClick();
        // Lets the edit reach the widget before its text is read again.
        WidgetHost.idle();
        assertEquals("再见", ((TextView) WidgetHost.view(id).findViewById(R.id.right_content)).getText().toString());
    }
}
