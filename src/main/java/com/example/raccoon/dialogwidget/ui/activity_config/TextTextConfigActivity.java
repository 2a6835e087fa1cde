/*
 * Edits a text widget's saved style and shows a live preview of it. initViews wires every control
 * to this activity, then loadData fetches the DwStyle for the launching widget id, and
 * applyStyleToViews copies its values into the seek bars and radio groups. Most handlers change
 * one field of the shared style object and then swap in a new preview view built by createTextView
 * from the whole style. Nothing is persisted until the save button calls saveStyle. Results from
 * the image picker and the backup list both use request code 123 and are told apart by result
 * code.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseTextConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.ScreenUtils;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;

/**
 * Editor for a text widget's style: loads the DwStyle saved for the widget id in the launch
 * intent, mirrors it into the controls, and rebuilds the preview on each change. style stays null
 * until the load succeeds, and every handler below reads it; a failed load closes the screen.
 */
public class TextTextConfigActivity extends BaseTextConfigActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "TextTextConfigActivity";

    private FrameLayout previewLayout;
    /**
     * Every preview rebuild inflates this one layout, so the preview always uses the text widget's
     * layout whatever the style holds.
     */
    private final int layoutId = R.layout.appwidget_text;

    private RadioGroup positionGroup;
    private RadioGroup gravityGroup;

    private TextView fontSizeValue;
    private TextView headSizeValue;

    private GridView bubbleColorGrid;
    private BubbleColorAdapter colorAdapter;

    private SeekBar fontSizeSeekBar;
    private SeekBar headSizeSeekBar;
    /**
     * This single instance is edited in place by all handlers and handed to saveStyle as is. A
     * reload from loadData replaces it with a new object.
     */
    private DwStyle style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_config);
        initViews();
    }

    private void initViews() {
        setTitleText("文字微件编辑");

        // Sizes the placeholder to the status bar height so the screen content begins below the
        // system status bar.
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams lp = statusLayout.getLayoutParams();
        lp.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(lp);

        previewLayout = findViewById(R.id.widget_preview_layout);
        fontSizeValue = findViewById(R.id.font_size_value_tv);
        headSizeValue = findViewById(R.id.head_size_value_tv);
        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        // The grid's items are preset bubble colours. onItemClick stores the chosen item's text
        // form as the background colour.
        colorAdapter = new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(colorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        headSizeSeekBar = findViewById(R.id.head_size_sb);
        headSizeSeekBar.setOnSeekBarChangeListener(this);

        TextView configBtn = findViewById(R.id.config_btn);
        configBtn.setOnClickListener(this);
        TextView saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        Button fontColorBtn = findViewById(R.id.font_color_btn);
        fontColorBtn.setOnClickListener(this);
        Button fontContentBtn = findViewById(R.id.font_content_btn);
        fontContentBtn.setOnClickListener(this);
        Button chooseBtn = findViewById(R.id.choose_btn);
        chooseBtn.setOnClickListener(this);
        Button bubbleColorBtn = findViewById(R.id.bubble_color_btn);
        bubbleColorBtn.setOnClickListener(this);

        positionGroup = findViewById(R.id.position_rg);
        positionGroup.setOnCheckedChangeListener(this);
        gravityGroup = findViewById(R.id.gravity_rg);
        gravityGroup.setOnCheckedChangeListener(this);

        // Runs last so every view field is bound before the load callback uses previewLayout and
        // the controls.
        loadData();
    }

    private void loadData() {
        // runAsync gets three parts: an Action that shows the loading indicator, a Supplier that
        // produces the style, and a callback that gets the result or the empty case.
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据...");
            }
        }, new Supplier() {
            @Override
            public Object get() {
                return loadStyleFromIntent();
            }

            public DwStyle loadStyleFromIntent() {
                // A missing widget id extra gives the -1 default, and the supplier then returns
                // null instead of reading files. The failure branch below handles that case.
                int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if (appWidgetId == -1) {
                    return null;
                } else {
                    return DwStyleFiles.loadStyle(appWidgetId);
                }
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle result) {
                hideLoading();
                // The style must be assigned before the preview is built and before
                // applyStyleToViews, because both read this field.
                style = result;
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                applyStyleToViews();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }

    private void applyStyleToViews() {
        // Seek bars count from zero, so values are stored as offsets. Font size 14 becomes
        // progress 4. Head size is inverted: img_size 6 gives progress 12, and the label shows 50
        // − 6 = 44dp. setProgress also calls onProgressChanged, which writes the same label text
        // again.
        fontSizeSeekBar.setProgress(style.font_size - 10);
        headSizeSeekBar.setProgress(18 - style.img_size);
        fontSizeValue.setText(String.format("%dsp", style.font_size));
        headSizeValue.setText(String.format("%ddp", 50 - style.img_size));
        // Calling check fires onCheckedChanged, which writes the same value back and rebuilds the
        // preview. A direction other than 0 or 1 leaves the group as it was.
        switch (style.direction) {
            case 0:
                positionGroup.check(R.id.position_left_rb);
                break;
            case 1:
                positionGroup.check(R.id.position_right_rb);
                break;
        }
        // Only these three Gravity constants map to a button. Any other stored gravity leaves the
        // group unchanged.
        switch (style.gravity) {
            case Gravity.CENTER_VERTICAL:
                gravityGroup.check(R.id.gravity_center_rb);
                break;
            case Gravity.TOP:
                gravityGroup.check(R.id.gravity_top_rb);
                break;
            case Gravity.BOTTOM:
                gravityGroup.check(R.id.gravity_bottom_rb);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the labels change while dragging. The style and the preview change only when the
        // touch ends, in onStopTrackingTouch.
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
            case R.id.head_size_sb:
                // Adding 32 matches the 50 − img_size used in applyStyleToViews, because progress
                // equals 18 − img_size. For example, progress 12 shows 44dp.
                headSizeValue.setText(String.format("%ddp", seekBar.getProgress() + 32));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both branches are empty, so starting a drag has no effect.
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                break;
            case R.id.head_size_sb:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                // Reverses the offset used in applyStyleToViews: progress 4 stores font size 14.
                style.font_size = seekBar.getProgress() + 10;
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
            case R.id.head_size_sb:
                // Reverses the inverted mapping: progress 12 stores img_size 6. A larger progress
                // gives a smaller img_size and a larger label in dp.
                style.img_size = 18 - seekBar.getProgress();
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                // Saves the style as currently edited, including changes not yet shown in any
                // other screen.
                saveStyle(style);
                break;
            case R.id.bubble_color_btn:///选择气泡颜色
                // The colour dialogs and the backup list open only when isSwipeBackEnabled()
                // returns true. Otherwise the click does nothing.
                if (isSwipeBackEnabled()) {
                    CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置气泡颜色", null, R.layout.dialog_edit_layout);
                    dialog.setupCopyButton();
                    EditText editText = dialog.getCustomView().findViewById(R.id.content_et);
                    // The field starts with the current colour string so the user edits it rather
                    // than retyping it.
                    editText.setText(style.bg_color);
                    editText.setHint("请输入颜色代码（#ffffff）");
                    dialog.showWithButtons("确认", "清空", "MD颜色库");
                    dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String button, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            // "MD颜色库" opens the colour library screen and leaves this dialog open.
                            // "清空" only clears the field.
                            if (button.equals("MD颜色库")) {
                                startActivity(new Intent(TextTextConfigActivity.this, MdColorActivity.class));
                            } else if (button.equals("清空")) {
                                editText.setText("");
                            } else if (button.equals("确认")) {
                                String inputText = editText.getText().toString();
                                if (inputText.isEmpty()) {
                                    showToast("未输入颜色值！");
                                } else {
                                    try {
                                        // parseColor only validates the text, and its return value
                                        // is discarded. The string as typed is stored. Unparseable
                                        // input throws, so the style is left as it was and the
                                        // dialog stays open with a warning toast.
                                        Color.parseColor(inputText);
                                        style.bg_color = inputText;
                                        // The dialog closes and the preview is rebuilt only after
                                        // a valid colour has been stored.
                                        dialog.dismiss();
                                        previewLayout.removeAllViews();
                                        previewLayout.addView(createTextView(layoutId, style));
                                    } catch (Exception e) {
                                        showToast("颜色值不正确，请检查！");
                                    }

                                }
                            }
                        }
                    });

                }
                break;
            case R.id.font_color_btn:
                // Same flow as the bubble colour dialog, but it writes font_color.
                if (isSwipeBackEnabled()) {
                    final CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置字体颜色", null, R.layout.dialog_edit_layout);
                    dialog.setupCopyButton();
                    EditText editText = dialog.getCustomView().findViewById(R.id.content_et);
                    editText.setHint("请输入颜色代码（#ffffff）");
                    editText.setText(style.font_color);
                    dialog.showWithButtons("确认", "清空", "MD颜色库");
                    dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String button, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            if (button.equals("MD颜色库")) {
                                startActivity(new Intent(TextTextConfigActivity.this, MdColorActivity.class));
                            } else if (button.equals("清空")) {
                                editText.setText("");
                            } else if (button.equals("确认")) {
                                String inputText = editText.getText().toString();
                                if (inputText.isEmpty()) {
                                    showToast("未输入颜色值！");
                                } else {
                                    try {
                                        Color.parseColor(inputText);
                                        style.font_color = inputText;
                                        dialog.dismiss();
                                        previewLayout.removeAllViews();
                                        previewLayout.addView(createTextView(layoutId, style));
                                    } catch (Exception e) {
                                        showToast("颜色值不正确，请检查！");
                                    }

                                }
                            }
                        }
                    });
                }
                break;
            case R.id.font_content_btn:
                // Unlike the colour dialogs, this one is not gated by isSwipeBackEnabled, and it
                // has only two buttons.
                final CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置气泡内容", null, R.layout.dialog_edit_layout);
                EditText editText = dialog.getCustomView().findViewById(R.id.content_et);
                editText.setText(style.content);
                dialog.showWithButtons("确认", "取消", null);
                dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String button, View customView) {
                        if (button.equals("确认")) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            String inputText = editText.getText().toString();
                            // Empty text is rejected with a toast, and the dialog stays open so
                            // the previous content is kept.
                            if (inputText.isEmpty()) {
                                showToast("未输入内容！");
                            } else {
                                style.content = inputText;
                                dialog.dismiss();
                                previewLayout.removeAllViews();
                                previewLayout.addView(createTextView(layoutId, style));
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.choose_btn:
                // The picker reports back through onActivityResult, where result code 3 marks a
                // chosen image.
                Intent chooseIntent = new Intent(App.getContext(), FolderActivity.class);
                startActivityForResult(chooseIntent, 123);
                break;
            case R.id.config_btn:
                if (isSwipeBackEnabled()) {
                    intent = new Intent(TextTextConfigActivity.this, BakListActivity.class);
                    // Passes the widget id and type from the loaded style so the backup list works
                    // on the same widget. Result code 68 from it triggers a reload.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The colour is applied right away with no validation step, unlike the typed colours in
        // the dialogs.
        style.bg_color = colorAdapter.getItem(i).toString();
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Each group maps a button id to a stored value. An id that matches no case, such as -1
        // after the check is cleared, leaves the style as it was.
        if (radioGroup.getId() == R.id.position_rg) {
            switch (i) {
                case R.id.position_left_rb:
                    style.direction = 0;
                    break;
                case R.id.position_right_rb:
                    style.direction = 1;
                    break;
            }
        }
        if (radioGroup.getId() == R.id.gravity_rg) {
            switch (i) {
                case R.id.gravity_center_rb:
                    style.gravity = Gravity.CENTER_VERTICAL;
                    break;
                case R.id.gravity_top_rb:
                    style.gravity = Gravity.TOP;
                    break;
                case R.id.gravity_bottom_rb:
                    style.gravity = Gravity.BOTTOM;
                    break;
            }
        }
        // The preview is rebuilt for every change event from either group, including the events
        // fired by check() in applyStyleToViews.
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both follow-up screens use request code 123, so resultCode decides the branch. Any other
        // code does nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        // 修改图片
        if (requestCode == 123 && resultCode == 3) {
            // Stores the cropped file as PNG bytes on the style, as the other screens do.
            style.img = BitmapUtils.toPngBytes(BitmapUtils.decodeFile(data.getStringExtra("head_img_key")));
            // The rebuild shows the new image, which has not been persisted until save is pressed.
            previewLayout.removeAllViews();
            previewLayout.addView(createTextView(layoutId, style));
        }
        // 载入备份
        if (requestCode == 123 && resultCode == 68) {
            // Reloading replaces the in-memory style with what DwStyleFiles now holds for this
            // widget, so unsaved edits are dropped. The controls are refreshed through
            // applyStyleToViews.
            loadData();
        }
    }

}
