/*
 * Shows a modal spinner dialog built from the host app's "progress_bar" layout, which ResUtil
 * finds by name, with an optional caption. Each show call builds a fresh dialog and stores it and
 * its loading view in fields, so dismiss stops the animation and closes only the most recent one.
 */
package com.base.bj.trpayjar.pay;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.bj.trpayjar.view.PageLoadingView;

public class LoadingDialog {

    private Dialog dialog;

    private PageLoadingView loadingView;

    public LoadingDialog() {}

    public LoadingDialog show(Context context, String... toastStr) {
        dialog = createDialog(context, toastStr);
        dialog.show();
        return this;
    }

    public void dismiss() {
        // loadingView stays null until createDialog has run, so calling dismiss before show does
        // nothing.
        if (loadingView != null) {
            loadingView.stopLoading();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public Dialog createDialog(Context context, String... toastStr) {
        Dialog loadingDialog = new Dialog(context, ResUtil.getStyleRes(context, "Theme_Light_Dialog"));
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResUtil.getLayoutRes(context, "progress_bar"), null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextView ptText = v.findViewById(ResUtil.getIdRes(context, "tv_pro_text"));
        loadingView = v.findViewById(ResUtil.getIdRes(context, "loading_bar"));
        loadingView.setVisibility(View.VISIBLE);// 展示旋转动画

        // Only the first caption string is used; for example show(ctx, "Paying") displays
        // "Paying...". With no caption the layout's own text stays.
        if (toastStr != null && toastStr.length > 0) {
            ptText.setText(toastStr[0] + "...");
        }
        // Touches outside the dialog do not close it, so the spinner stays until dismiss is called
        // or the user presses back.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v, layoutParams);
        return loadingDialog;
    }
}
