/*
 * Edit screen for the note widget. It loads the widget's DwStyle asynchronously and shows a
 * preview built by createNoteView. Radio buttons, seek bars, a color grid and text dialogs then
 * change gravity, offsets, font size, colors and content. Every accepted change writes to the
 * shared style object and then rebuilds the whole preview. Seek bars only update their labels
 * while dragging, and commit to style when the touch ends. Several options are available only when
 * isSwipeBackEnabled() is true. The save button hands the style to saveStyle.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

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
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseNoteConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

public class NoteConfigActivity extends BaseNoteConfigActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "NoteConfigActivity";
    /**
     * Widget layout passed to createNoteView on each preview rebuild.
     */
    private final int layoutId = R.layout.appwidget_note;

    private FrameLayout previewLayout;
    /**
     * Style being edited. It is null until loadData's onSuccess assigns it, and all handlers
     * change it in place.
     */
    private DwStyle style;

    private BubbleColorAdapter colorAdapter;

    private RadioGroup gravityGroup;
    private SeekBar lrSeekBar;
    private SeekBar tbSeekBar;
    private TextView lrValue;
    private TextView tbValue;

    private TextView fontSizeValue;

    private GridView bubbleColorGrid;

    private SeekBar fontSizeSeekBar;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_note_config);

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitleText("便签微件编辑");

        // 状态栏高度
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams statusParams = statusLayout.getLayoutParams();
        statusParams.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(statusParams);

        previewLayout = findViewById(R.id.widget_preview_layout);

        gravityGroup = findViewById(R.id.gravity_rg);
        gravityGroup.setOnCheckedChangeListener(this);

        lrSeekBar = findViewById(R.id.l_r_sb);
        lrSeekBar.setOnSeekBarChangeListener(this);

        tbSeekBar = findViewById(R.id.t_b_sb);
        tbSeekBar.setOnSeekBarChangeListener(this);

        lrValue = findViewById(R.id.l_r_val_tv);
        tbValue = findViewById(R.id.t_b_val_tv);

        fontSizeValue = findViewById(R.id.font_size_value_tv);

        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        colorAdapter = new BubbleColorAdapter();
        // Grid of preset bubble colors. Tapping an item writes that item's string form to bg_color
        // in onItemClick.
        bubbleColorGrid.setAdapter(colorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        TextView saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        TextView configBtn = findViewById(R.id.config_btn);
        configBtn.setOnClickListener(this);
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        Button fontColorBtn = findViewById(R.id.font_color_btn);
        fontColorBtn.setOnClickListener(this);
        Button fontContentBtn = findViewById(R.id.font_content_btn);
        fontContentBtn.setOnClickListener(this);
        Button bgColorBtn = findViewById(R.id.bg_color_btn);
        bgColorBtn.setOnClickListener(this);

        // 加载数据
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // This runs in three steps: show loading, read the style for the intent's appWidgetId,
        // then either install it and sync the controls or close the screen.
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据...");
            }
        }, new Supplier() {
            @Override
            public Object get() {
                return readStyle();
            }

            private DwStyle readStyle() {
                // 微件id
                int widgetId = getIntent().getIntExtra("appWidgetId", -1);
                // -1 is the getIntExtra default and means no widget id was supplied, so nothing is
                // loaded.
                if (widgetId == -1) {
                    return null;
                }
                return DwStyleFiles.loadStyle(widgetId);
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle res) {
                hideLoading();
                style = res;
                previewLayout.removeAllViews();
                previewLayout.addView(createNoteView(layoutId, style));
                // The controls are synced only after style is set, because updateViews reads it
                // and the listeners it triggers also write to it.
                updateViews();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }

    /**
     * LEFT, CENTER and RIGHT are mapped (createNoteView has already turned an unset or vertical-only
     * gravity into CENTER); any other gravity leaves the group's current check. If
     * isSwipeBackEnabled() is false, checking left or right here makes the listener switch to
     * center and store Gravity.CENTER. setProgress() fires onProgressChanged, which only rewrites
     * labels. Style fields change only in onStopTrackingTouch, so these calls do not alter style.
     */
    private void updateViews() {
        // 重力
        switch (style.gravity) {
            case Gravity.LEFT:
                gravityGroup.check(R.id.gravity_left_rb);
                break;
            case Gravity.CENTER:
                gravityGroup.check(R.id.gravity_center_rb);
                break;
            case Gravity.RIGHT:
                gravityGroup.check(R.id.gravity_right_rb);
                break;
        }

        // 偏移量
        lrValue.setText("" + style.l_r_val);
        tbValue.setText("" + style.t_b_val);
        lrSeekBar.setProgress(style.l_r_val);
        tbSeekBar.setProgress(style.t_b_val);
        // The seek bar stores font size minus 10. For example, 16sp is shown as progress 6, and
        // progress 0 means 10sp.
        fontSizeValue.setText(String.format("%dsp", style.font_size));

        // 进度与字号相差 10sp
        fontSizeSeekBar.setProgress(style.font_size - 10);


    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.l_r_sb:
                // While dragging, only the labels change. The style is not touched until
                // onStopTrackingTouch.
                lrValue.setText(seekBar.getProgress() + "");
                break;
            case R.id.t_b_sb:
                tbValue.setText(seekBar.getProgress() + "");
                break;
            case R.id.font_size_sb:
                // The label adds 10 back to the progress value, so progress 4 reads as 14sp.
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is committed once the finger lifts, so the preview is rebuilt once per drag
        // instead of on every step.
        switch (seekBar.getId()) {
            case R.id.l_r_sb:
                style.l_r_val = seekBar.getProgress();
                break;
            case R.id.t_b_sb:
                style.t_b_val = seekBar.getProgress();
                break;
            case R.id.font_size_sb:
                // This is the reverse of the offset in updateViews. Progress 8 stores font_size
                // 18.
                style.font_size = seekBar.getProgress() + 10;
                break;
        }
        previewLayout.removeAllViews();
        previewLayout.addView(createNoteView(layoutId, style));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.config_btn:
                // The backup list opens only when isSwipeBackEnabled() is true. Its result 68
                // triggers a full reload in onActivityResult.
                if (isSwipeBackEnabled()) {
                    Intent intent = new Intent(this, BakListActivity.class);
                    intent.putExtra("appWidgetId", style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.save_btn:
                saveStyle(style);
                break;
            case R.id.font_color_btn:
                if (isSwipeBackEnabled()) {
                    // 设置字体颜色
                    final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this,
                            "设置字体颜色", null, R.layout.dialog_edit_layout);
                    dialogBuilder.setupCopyButton();
                    // 内容
                    EditText contentView = dialogBuilder.getCustomView().findViewById(R.id.content_et);
                    contentView.setHint("请输入颜色代码（#ffffff）");
                    // The field is pre-filled with the current color string so the user can edit
                    // it.
                    contentView.setText(style.font_color);

                    dialogBuilder.showWithButtons("确认", "清空", "MD颜色库");

                    // 设置按钮点击监听
                    dialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                            EditText contentView = customView.findViewById(R.id.content_et);
                            // Opening the MD color library does not close the dialog, and it
                            // returns no result, so any color must be typed in by hand.
                            if (buttonText.equals("MD颜色库")) {
                                // MD颜色库
                                startActivity(new Intent(NoteConfigActivity.this, MdColorActivity.class));

                            } else if (buttonText.equals("清空")) {
                                // 清空
                                contentView.setText("");

                            } else if (buttonText.equals("确认")) {
                                // 确认

                                String colorStr = contentView.getText().toString();
                                // Empty input is rejected up front and the dialog stays open.
                                if (colorStr.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // parseColor is used only to validate. It throws on strings it
                                    // cannot parse, and the catch below keeps the dialog open. The
                                    // raw string typed by the user is what gets stored.
                                    Color.parseColor(colorStr);
                                    style.font_color = colorStr;

                                    // The style is updated before the dialog closes, so the
                                    // redrawn preview shows the new font color.
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createNoteView(layoutId, style));
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                    return;
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.font_content_btn:
                // 设置气泡内容
                final CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(NoteConfigActivity.this,
                        "设置气泡内容", null, R.layout.dialog_edit_layout);
                // Unlike the color dialogs, this one is open in every mode and has only two
                // buttons.
                dialogBuilder.hideCopyButton();
                // 内容
                EditText contentView = dialogBuilder.getCustomView().findViewById(R.id.content_et);
                contentView.setText(style.content);

                dialogBuilder.showWithButtons("确认", "取消", null);

                // 设置按钮点击监听
                dialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                        // Any button other than confirm closes the dialog and leaves content
                        // unchanged.
                        if (!buttonText.equals("确认")) {
                            dialog.dismiss();
                            return;
                        }

                        EditText contentView = customView.findViewById(R.id.content_et);
                        String content = contentView.getText().toString();
                        // Empty content is refused with a toast, and the dialog stays open for
                        // another try.
                        if (content.isEmpty()) {
                            showToast("未输入内容！");
                            return;
                        }
                        style.content = content;

                        // The preview is rebuilt before dismissing. Closing the dialog does not
                        // affect the already-updated style.
                        previewLayout.removeAllViews();
                        previewLayout.addView(createNoteView(layoutId, style));

                        dialog.dismiss();
                    }
                });
                break;
            case R.id.bg_color_btn:
                // This follows the same validation flow as the font color dialog, but writes to
                // bg_color instead.
                if (isSwipeBackEnabled()) {
                    // 设置气泡颜色
                    final CustomDialogBuilder bgColorDialogBuilder = new CustomDialogBuilder(this,
                            "设置气泡颜色", null, R.layout.dialog_edit_layout);
                    bgColorDialogBuilder.setupCopyButton();
                    // 内容
                    EditText bgColorView = bgColorDialogBuilder.getCustomView().findViewById(R.id.content_et);
                    // The field is pre-filled with the current background color so it can be
                    // edited in place.
                    bgColorView.setText(style.bg_color);
                    bgColorView.setHint("请输入颜色代码（#ffffff）");

                    bgColorDialogBuilder.showWithButtons("确认", "清空", "MD颜色库");

                    // 设置按钮点击监听
                    bgColorDialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                            EditText contentView = customView.findViewById(R.id.content_et);
                            if (buttonText.equals("MD颜色库")) {
                                // MD颜色库
                                startActivity(new Intent(NoteConfigActivity.this, MdColorActivity.class));

                            } else if (buttonText.equals("清空")) {
                                // 清空
                                contentView.setText("");

                            } else if (buttonText.equals("确认")) {
                                // 确认
                                String colorStr = contentView.getText().toString();
                                if (colorStr.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // An unparseable value throws here. bg_color is assigned only
                                    // after the value parses, so invalid input never reaches the
                                    // style.
                                    Color.parseColor(colorStr);
                                    style.bg_color = colorStr;

                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createNoteView(layoutId, style));
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                    return;
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Grid picks skip the parseColor check. The adapter item's toString() is stored directly
        // as the background color.
        style.bg_color = colorAdapter.getItem(i).toString();
        previewLayout.removeAllViews();
        previewLayout.addView(createNoteView(layoutId, style));
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.gravity_left_rb:
                // Re-checking center fires this listener again, and that call stores
                // Gravity.CENTER and redraws. The return prevents a second redraw.
                if (!isSwipeBackEnabled()) {
                    gravityGroup.check(R.id.gravity_center_rb);
                    return;
                }
                style.gravity = Gravity.LEFT;
                break;
            case R.id.gravity_center_rb:
                // Center is the fallback that the left and right branches fall back to when the
                // option is unavailable.
                style.gravity = Gravity.CENTER;
                break;
            case R.id.gravity_right_rb:
                if (!isSwipeBackEnabled()) {
                    gravityGroup.check(R.id.gravity_center_rb);
                    return;
                }
                style.gravity = Gravity.RIGHT;
                break;
        }
        previewLayout.removeAllViews();
        previewLayout.addView(createNoteView(layoutId, style));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 68 is handled on this screen. It reloads the style from storage and discards
        // unsaved edits.
        if (requestCode == 123 && resultCode == 68) {
            // 加载配置
            loadData();
        }
    }
}
