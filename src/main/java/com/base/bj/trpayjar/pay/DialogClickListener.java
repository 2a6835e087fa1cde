/*
 * Handles a ConfirmDialog button click by first forwarding it to the dialog's own click listener,
 * if one is set, then dismissing the dialog if it is still showing.
 */
package com.base.bj.trpayjar.pay;

import android.view.View;

class DialogClickListener implements View.OnClickListener {

    final ConfirmDialog dialog;

    DialogClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(v);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
