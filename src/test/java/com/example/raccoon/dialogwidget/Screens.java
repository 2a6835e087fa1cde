package com.example.raccoon.dialogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user on the home screen and in the app's screens, for tests. */
public final class Screens {
    private Screens() {
    }

    /** Taps a view of the placed widget and opens the activity its PendingIntent starts. */
    public static <T extends Activity> T tap(int widgetId, int viewId, Class<T> expected) {
        WidgetHost.view(widgetId).findViewById(viewId).performClick();
        return opened(expected);
    }

    /** Opens the activity the app has just started. */
    public static <T extends Activity> T opened(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Taps the widget's edit button and waits until its config screen shows the loaded style. */
    public static <T extends Activity> T config(int widgetId, Class<T> expected) {
        return loaded(tap(widgetId, R.id.edit_bt, expected));
    }

    private static <T extends Activity> T loaded(T screen) {
        ViewGroup preview = screen.findViewById(R.id.widget_preview_layout);
        Await.until(() -> preview.getChildCount() > 0);
        return screen;
    }

    /** Taps a button of the screen and types into the dialog it opens, then taps a dialog button. */
    public static AlertDialog typeInDialog(Activity screen, int buttonId, String text, int dialogButton) {
        screen.findViewById(buttonId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.content_et);
        input.setText(text);
        dialog.getButton(dialogButton).performClick();
        WidgetHost.idle();
        return dialog;
    }

    /** Taps the screen's save button and waits for its toast. */
    public static void save(Activity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.save_btn).performClick();
        Await.until(() -> "保存成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
