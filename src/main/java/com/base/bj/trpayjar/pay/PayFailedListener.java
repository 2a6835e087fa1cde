/*
 * Click handler with the same body as PayDoneListener: it shows the manager's loading dialog on
 * manager.activity.get() and then calls finishPay, with no step of its own for failure.
 */
package com.base.bj.trpayjar.pay;

import android.view.View;

class PayFailedListener implements View.OnClickListener {

    final ConfirmRunnable confirmRunnable;

    PayFailedListener(ConfirmRunnable confirmRunnable) {
        this.confirmRunnable = confirmRunnable;
    }

    @Override
    public void onClick(View v) {
        confirmRunnable.webClient.manager.loadingDialog.show(confirmRunnable.webClient.manager.activity.get());
        confirmRunnable.webClient.manager.finishPay();
    }
}
