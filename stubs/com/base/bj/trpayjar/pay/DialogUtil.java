// Stand-in for the pay SDK's dialog helper: shows a ConfirmDialog whose buttons run the listener given
// for each (l1 for btnText1, l2 for btnText2).
package com.base.bj.trpayjar.pay;

import android.app.Activity;
import android.view.View;

class DialogUtil {

    static ConfirmDialog showConfirmDialog(String title, String message, String btnText1, String btnText2,
                                        boolean cancelable, boolean blockKeys,
                                        final View.OnClickListener l1, final View.OnClickListener l2,
                                        Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity, title, message, btnText1, btnText2);
        dialog.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View.OnClickListener listener = v == dialog.button1 ? l1 : l2;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        dialog.blockKeys = blockKeys;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
