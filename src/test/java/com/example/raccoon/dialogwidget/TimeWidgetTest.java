/*
 * Robolectric tests for the time kind of text widget, each placed with list entry 1 of its
 * configure screen. saveTarget drives the widget's config screen the way a user would: it picks a
 * date through the date-picker dialog, types the rule into the text dialog, saves, and then reads
 * the widget's bubble from the host. The first two tests check how the saved date and rule become
 * the bubble text, and how a rule is rejected. The third test taps the bubble to schedule a job
 * run by TimeService, then taps again to hit the one-minute wait.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.job.JobInfo;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.service.TimeService;
import com.example.raccoon.dialogwidget.ui.activity_config.TimeTextConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeWidgetTest {

    /**
     * Reads the bubble from the view the host shows for this id, so the text is what the widget's
     * last update put there.
     */
    private static String bubbleText(int id) {
        return ((TextView) WidgetHost.view(id).findViewById(R.id.left_content)).getText().toString();
    }

    /** Sets the target date days from today and the rule on the widget's screen, saves, and returns the picked-date label. */
    private static String saveTarget(int id, int days, String rule) {
        TimeTextConfigActivity screen = Screens.config(id, TimeTextConfigActivity.class);
        Calendar target = Calendar.getInstance();
        // days may be negative, and Calendar carries over month and year ends: -5 gives the date
        // five days before today.
        target.add(Calendar.DAY_OF_MONTH, days);
        screen.findViewById(R.id.time_choose_btn).performClick();
        // The click opens the picker synchronously, so the latest dialog is that picker only when
        // it is read straight after the click.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
        // unchanged.
        picker.updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.typeInDialog(screen, R.id.font_content_btn, rule, AlertDialog.BUTTON_POSITIVE);
        Screens.save(screen);
        // The screen's date label must show the picked day as yyyy-MM-dd before the bubble is
        // checked.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(target.getTime()),
                ((TextView) screen.findViewById(R.id.time_value_tv)).getText().toString());
        return bubbleText(id);
    }

    @Test
    public void dateAndRuleSetInItsScreenShowTheDaysCountedFromToday() throws Exception {
        // A new widget is placed for each case, so no save sees an earlier one's style. With +3
        // the %s becomes "3天后", and with -5 it becomes "5天前".
        assertEquals("距离3天后", saveTarget(WidgetHost.place(TextWidget.class, 1), 3, "距离%s"));
        assertEquals("纪念日：5天前", saveTarget(WidgetHost.place(TextWidget.class, 1), -5, "纪念日：%s"));
        // A lone % that is not part of %s stays literal in the bubble, so the rule cannot simply
        // go through String.format.
        assertEquals("100%到账：3天后", saveTarget(WidgetHost.place(TextWidget.class, 1), 3, "100%到账：%s"));
    }

    @Test
    public void ruleNeedsExactlyOnePlaceholder() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 1);
        TimeTextConfigActivity screen = Screens.config(id, TimeTextConfigActivity.class);
        // The label that holds the current rule, which starts as "%s".
        TextView rule = screen.findViewById(R.id.time_show_str_tv);

        // Two placeholders are refused with a toast, and the positive button leaves the dialog
        // open.
        AlertDialog dialog = Screens.typeInDialog(screen, R.id.font_content_btn, "%s到%s", AlertDialog.BUTTON_POSITIVE);
        assertEquals("只能存在1个%s!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog = Screens.typeInDialog(screen, R.id.font_content_btn, "没有占位", AlertDialog.BUTTON_POSITIVE);
        assertEquals("不存在%s!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // After both refusals the label still holds "%s": a refused rule is never stored.
        assertEquals("%s", rule.getText().toString());
    }

    @Test
    public void tappingTheBubbleRunsTimeServiceAndAgainWithinAMinuteShowsTheWaitTip() throws Exception {
        int id = WidgetHost.place(TextWidget.class, 1);
        // A freshly placed widget shows an empty bubble until a job has run.
        assertEquals("", bubbleText(id));

        // The click fires the view's pending intent, and idling the main looper delivers it so
        // that the job gets scheduled.
        WidgetHost.view(id).findViewById(R.id.left_content).performClick();
        WidgetHost.idle();
        JobInfo job = Jobs.pending(12);
        assertEquals(TimeService.class.getName(), job.getService().getClassName());
        Jobs.run(job);
        // With no date saved, the run renders "今天".
        assertEquals("今天", bubbleText(id));

        // A second tap within the same minute still schedules and runs a job, but the run only
        // shows the wait tip.
        WidgetHost.view(id).findViewById(R.id.left_content).performClick();
        WidgetHost.idle();
        Jobs.run(Jobs.pending(12));
        assertEquals("刚刚已刷新，请一分钟后再试！", ShadowToast.getTextOfLatestToast());
    }
}
