/*
 * Edits the text of one note widget and asks for the widget to be redrawn. onCreate reads the
 * widget id from the intent and loads that widget's DwStyle through DwStyleFiles. A missing id,
 * which gives the default -1, or a missing style closes the activity with a message. On OK,
 * non-empty text replaces dwStyle.content, the style is saved back, and
 * NoteWidget.updateNoteWidget is called for that widget id.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

public class EditNoteDialog extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "EditNoteDialog";
    private DwStyle dwStyle;
    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        Intent intent = getIntent();
        int appWidgetId = intent.getIntExtra("appWidgetId", -1);
        if (appWidgetId == -1) {
            showToast("该微件不存在");
            finish();
            return;
        }
        // The style has to load before initView runs, because initView fills the edit box from
        // dwStyle.content.
        dwStyle = DwStyleFiles.loadStyle(appWidgetId);
        if (dwStyle == null) {
            showToast("该微件不存在");
            finish();
            return;
        }
        initContent();
    }

    private void initContent() {
        initView();
    }

    private void initView() {
        contentEditText = findViewById(R.id.note_content_et);
        contentEditText.setText(dwStyle.content);

        Button cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        Button okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.ok_btn:
                String content = contentEditText.getText().toString();
                // Empty text is refused and the dialog stays open. Text made only of spaces still
                // passes this check, because isEmpty tests only for null or zero length.
                if (TextUtils.isEmpty(content)) {
                    showToast("内容未填写");
                    return;
                }
                // The same DwStyle object loaded in onCreate is changed and then saved, so every
                // other field of the style keeps its loaded value.
                dwStyle.content = content;
                DwStyleFiles.updateStyle(dwStyle);
                // The widget id comes from the loaded style rather than the intent extra.
                NoteWidget.updateNoteWidget(this, AppWidgetManager.getInstance(this), dwStyle.widget_id);
                finish();
                break;
        }
    }
}
