/*
 * Lets a ConfirmDialog decide whether key presses are swallowed: when blockKeys is true every key,
 * including back, is consumed.
 */
package com.base.bj.trpayjar.pay;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener{

    final ConfirmDialog dialog;

    DialogKeyListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return this.dialog.blockKeys;
    }
}
