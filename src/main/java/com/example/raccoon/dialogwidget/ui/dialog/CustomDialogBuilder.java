/*
 * Builds an AlertDialog around a layout inflated from a resource id, with an optional title and
 * message, and shows it with up to three text buttons whose clicks all go to one listener. The
 * listener receives the button's label and the inflated view. Click handlers are attached to the
 * buttons only after show(), which replaces the dialog's own handling, so the dialog stays open
 * until the listener calls dismiss(). showWithButtons must run before showDialog or dismiss,
 * because only it assigns the dialog. The two helpers for the copy button expect the layout to
 * contain copy_btn and content_et.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.raccoon.dialogwidget.R;

/**
 * 自定义布局对话框构造
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

    /**
     * One receiver serves all three buttons. It is read at click time, so it may be set before or
     * after showWithButtons.
     */
    private OnDialogButtonClickListener buttonClickListener;
    /**
     * Inflated once in the constructor and handed to every button callback, so the listener can
     * read input fields from it.
     */
    private View customView = null;
    /**
     * Null until showWithButtons creates and shows it.
     */
    private AlertDialog dialog;
    private Context context;

    public CustomDialogBuilder(Context context, String title, String msg, int viewId) {
        super(context);
        // Inflated with no parent; setView attaches it later in showWithButtons.
        customView = View.inflate(context, viewId, null);
        if (title != null)
            setTitle(title);
        if (msg != null)
            setMessage(msg);
        this.context = context;
    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Each argument is both the button's label and the tag passed to the listener, and a null
     * argument leaves that button out. Calling this again builds a new dialog and replaces the
     * stored one. Returns this for chaining.
     */
    public CustomDialogBuilder showWithButtons(final String ok, final String cancel, final String neutral) {
        if (customView != null) {
            setView(customView);
        }
        if (ok != null)
            setPositiveButton(ok, null);
        if (cancel != null)
            setNegativeButton(cancel, null);
        if (neutral != null)
            setNeutralButton(neutral, null);
        this.dialog = create();
        dialog.show();
        //处理行为
        if (ok != null) {
            // This runs after show() because the button views are set up when the dialog is first
            // shown.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button labelled "OK" reports the tag "OK". Two buttons with the same label
                    // cannot be told apart by their tag.
                    if (buttonClickListener != null)
                        buttonClickListener.onButtonClick(CustomDialogBuilder.this,ok,customView);
                }
            });
        }
        if (cancel != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null)
                        buttonClickListener.onButtonClick(CustomDialogBuilder.this,cancel,customView);
                }
            });
        }
        if (neutral != null) {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonClickListener != null)
                        buttonClickListener.onButtonClick(CustomDialogBuilder.this,neutral,customView);
                }
            });
        }
        return this;
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Re-shows the dialog that showWithButtons created, so that call must come first.
     */
    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * tag is the text of the button that was pressed.
     */
    public interface OnDialogButtonClickListener {
        void onButtonClick(CustomDialogBuilder builder, String tag, View customView);
    }

    /**
     * 复制按钮设置
     */
    public void setupCopyButton() {
        // Fills content_et from the clipboard, but only with text that parses as a color.
        Button copyBtn = customView.findViewById(R.id.copy_btn);
        final EditText contentEt = customView.findViewById(R.id.content_et);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (!manager.hasPrimaryClip()) {
                    Toast.makeText(context, "粘贴板无内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first clip item is used. getText is null for clips that are not text,
                // such as a URI.
                CharSequence clipText = manager.getPrimaryClip()
                        .getItemAt(0).getText();
                if (clipText == null) {
                    Toast.makeText(context, "粘贴板无内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                String clipContent = clipText.toString();
                try {
                   // parseColor accepts forms like "#FF0000", "#80FF0000" or a color name such as
                   // "red". Something like "abc" throws, and the field is left unchanged.
                   Color.parseColor(clipContent);
                }catch (Exception e){
                    Toast.makeText(context, "颜色值不正确，请检查！", Toast.LENGTH_SHORT).show();
                    return;
                }
                contentEt.setText(clipContent);
            }
        });
    }

    /**
     * 把复制按钮去掉
     */
    public void hideCopyButton() {
        // GONE also frees the button's space in the layout.
        customView.findViewById(R.id.copy_btn).setVisibility(View.GONE);
    }
}
