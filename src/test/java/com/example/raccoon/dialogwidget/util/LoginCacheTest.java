/*
 * Robolectric tests for LoginCache saving, loading and clearing a login, and for how App reports
 * the loaded user's VIP status.
 */
package com.example.raccoon.dialogwidget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.raccoon.dialogwidget.base.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginCacheTest {

    /**
     * Builds the saved JSON from the given user type and expiry date. loadLogin then makes App
     * hold the saved user.
     */
    private static void signIn(int userType, long vipExpiryDate) {
        LoginCache.saveLogin("{\"userId\":\"u1\",\"userNick\":\"raccoon\",\"userType\":" + userType
                + ",\"vipExpiryDate\":" + vipExpiryDate + "}");
        LoginCache.loadLogin();
    }

    @Test
    public void savedLoginIsLoadedAndCleared() {
        signIn(0, 0);
        assertEquals("raccoon", App.getCurrentUser().getUserNick());

        // Clearing and then loading leaves no current user.
        LoginCache.clearLoginCache();
        LoginCache.loadLogin();
        assertNull(App.getCurrentUser());
    }

    @Test
    public void vipByTypeOrUnexpiredDate() {
        long now = System.currentTimeMillis();
        // Type 4 counts as VIP even with expiry 0. For type 0, an expiry one minute ahead counts
        // as VIP and one minute past does not.
        signIn(4, 0);
        assertTrue(App.isVip());
        signIn(0, now + 60000);
        assertTrue(App.isVip());
        signIn(0, now - 60000);
        assertFalse(App.isVip());
    }
}
