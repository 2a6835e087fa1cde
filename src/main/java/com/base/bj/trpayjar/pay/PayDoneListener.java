/*
 * Click handler that reaches the pay manager through confirmRunnable.webClient.manager, shows its
 * loading dialog on manager.activity.get(), then calls finishPay.
 */
package com.base.bj.trpayjar.pay;

import android.view.View;

class PayDoneListener implements View.OnClickListener {

    final ConfirmRunnable confirmRunnable;

    PayDoneListener(ConfirmRunnable confirmRunnable) {
        this.confirmRunnable = confirmRunnable;
    }

    @Override
    public void onClick(View v) {
        confirmRunnable.webClient.manager.loadingDialog.show(confirmRunnable.webClient.manager.activity.get());
        confirmRunnable.webClient.manager.finishPay();
    }
}
