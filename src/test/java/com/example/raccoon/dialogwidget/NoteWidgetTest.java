/*
 * Places a note widget, then sets its gravity, padding, font size, font colour, bubble colour and
 * text in the config screen and saves. It checks how each setting shows on the rendered views. It
 * then taps the widget, edits the text in the dialog that opens, and checks that the widget shows
 * the new text.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.ui.activity_config.NoteConfigActivity;
import com.example.raccoon.dialogwidget.ui.dialog.EditNoteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteWidgetTest {

    /**
     * setProgress fires only onProgressChanged, so the screen's onStopTrackingTouch is called
     * directly to act as the end of a user's drag.
     */
    private static void drag(NoteConfigActivity screen, int barId, int progress) {
        SeekBar bar = screen.findViewById(barId);
        bar.setProgress(progress);
        screen.onStopTrackingTouch(bar);
    }

    @Test
    public void noteSetInItsScreenShowsOnTheWidgetAndTappingItEditsTheNote() throws Exception {
        int id = WidgetHost.place(NoteWidget.class);
        // A note widget with no saved note shows a placeholder in the centre text view.
        assertEquals("（未记录便签）", ((TextView) WidgetHost.view(id).findViewById(R.id.center_note_tv)).getText().toString());

        NoteConfigActivity screen = Screens.config(id, NoteConfigActivity.class);
        ((RadioGroup) screen.findViewById(R.id.gravity_rg)).check(R.id.gravity_right_rb);
        drag(screen, R.id.l_r_sb, 12);
        drag(screen, R.id.t_b_sb, 5);
        // Progress 8 is expected to render as 18 scaled pixels, as checked below, so the bar's
        // progress is not the size itself.
        drag(screen, R.id.font_size_sb, 8);
        Screens.typeInDialog(screen, R.id.font_color_btn, "#000000", AlertDialog.BUTTON_POSITIVE);
        ((GridView) screen.findViewById(R.id.bubble_color_gv)).performItemClick(null, 3, 3);
        Screens.typeInDialog(screen, R.id.font_content_btn, "买牛奶", AlertDialog.BUTTON_POSITIVE);
        Screens.save(screen);

        View widget = WidgetHost.view(id);
        assertEquals(View.GONE, widget.findViewById(R.id.center_note_tv).getVisibility());
        TextView note = widget.findViewById(R.id.right_note_tv);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("买牛奶", note.getText().toString());
        assertEquals(Color.BLACK, note.getCurrentTextColor());
        // getTextSize is in pixels, so it is divided by scaledDensity to compare in sp, with a
        // 0.01 tolerance for float rounding.
        assertEquals(18f, note.getTextSize() / widget.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        View parent = widget.findViewById(R.id.parent_layout);
        // The left-right bar's 12 and the top-bottom bar's 5 arrive as raw padding on the parent
        // layout.
        assertEquals(12, parent.getPaddingLeft());
        assertEquals(5, parent.getPaddingTop());
        assertEquals(Color.parseColor("#ab47bc"), ((ColorDrawable) widget.findViewById(R.id.bubble_body_1).getBackground()).getColor());

        EditNoteDialog dialog = Screens.tap(id, R.id.parent_layout, EditNoteDialog.class);
        ((EditText) dialog.findViewById(R.id.note_content_et)).setText("买面包");
        dialog.findViewById(R.id.ok_btn).performClick();
        // The looper is idled so the widget re-renders before it is read again.
        WidgetHost.idle();
        assertEquals("买面包", ((TextView) WidgetHost.view(id).findViewById(R.id.right_note_tv)).getText().toString());
    }
}
