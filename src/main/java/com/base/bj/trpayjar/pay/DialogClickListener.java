package com.base.bj.trpayjar.pay;

import android.view.View;

class DialogClickListener implements View.OnClickListener {

    final PayDialog2 dialog;

    DialogClickListener(PayDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.clickListener != null) {
            dialog.clickListener.onClick(v);
        } if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
