/*
 * Starts the app through RunApp.start and checks that the main screen it reaches shows only the
 * signed-out buttons. Also checks that the splash activity finishes when a permission request
 * comes back with no results.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.example.raccoon.dialogwidget.ui.activity.MainActivity;
import com.example.raccoon.dialogwidget.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenSignedOut() throws Exception {
        Activity main = RunApp.start();

        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.register_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pay_btn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.exit_btn).getVisibility());
    }

    @Test
    public void interruptedPermissionRequestClosesTheSplashScreen() {
        // Each request code is tried on a fresh StartActivity. The empty permission and result
        // arrays stand for a request that was interrupted before the user answered.
        for (int request : new int[]{198, 534}) {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            start.onRequestPermissionsResult(request, new String[0], new int[0]);
            WidgetHost.idle();
            assertTrue(start.isFinishing());
        }
    }
}
