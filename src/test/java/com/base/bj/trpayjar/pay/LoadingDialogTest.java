/*
 * Checks under Robolectric that LoadingDialog.show, given a bare activity and a message, puts up a
 * showing dialog that holds the loading bar and the message text.
 */
package com.base.bj.trpayjar.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsProgressBarLayoutWithMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new LoadingDialog().show(activity, "msg");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.loading_bar));
        // The message is shown with three dots after it, so "msg" reads as "msg...".
        assertEquals("msg...", ((TextView) dialog.findViewById(R.id.tv_pro_text)).getText().toString());
    }
}
