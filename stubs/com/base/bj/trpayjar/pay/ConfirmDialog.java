// Stand-in for the pay SDK's two-button dialog: title, message and two buttons, built in code.
// A button press runs clickListener with that button, then dismisses; blockKeys swallows every key.
package com.base.bj.trpayjar.pay;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class ConfirmDialog extends Dialog {

    View.OnClickListener clickListener;

    boolean blockKeys;

    final Button button1;

    final Button button2;

    ConfirmDialog(Context context, String title, String message, String btnText1, String btnText2) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, padding, 0, padding);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        button1 = new Button(context);
        button1.setText(btnText1);
        buttons.addView(button1);
        button2 = new Button(context);
        button2.setText(btnText2);
        buttons.addView(button2);
        root.addView(buttons);

        setContentView(root);
        button1.setOnClickListener(new DialogClickListener(this));
        button2.setOnClickListener(new DialogClickListener(this));
        setOnKeyListener(new DialogKeyListener(this));
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
