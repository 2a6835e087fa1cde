/*
 * Lets the user edit the look of one timer text widget and previews each change at once. loadData
 * reads the widget's DwStyle off the main thread, using the appWidgetId from the launching Intent,
 * and stores it in the style field. refreshViews then copies that style into the seek bars, labels
 * and radio groups. Every listener after that changes a field of the same style object, then
 * clears previewLayout and adds a fresh view built by createTextView. The save button hands the
 * edited style to saveStyle, and results from the picker and history screens come back through
 * onActivityResult.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseTextConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DateFormatter;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.ScreenUtils;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;

import java.util.Calendar;

public class TimeTextConfigActivity extends BaseTextConfigActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private final static String TAG = "TimeTextConfigActivity";

    /**
     * Widget layout passed to createTextView each time the preview is rebuilt, so the preview uses
     * the same layout as the widget.
     */
    private final int layoutId = R.layout.appwidget_text;
    private FrameLayout previewLayout;
    private TextView timeText, fontSizeText, headSizeText, timeShowText;
    private SeekBar fontSizeSeekBar, headSizeSeekBar;
    private GridView bubbleColorGrid;
    private BubbleColorAdapter colorAdapter;
    private RadioGroup positionGroup, gravityGroup;

    /**
     * The style being edited, shared by every handler. It is null until loading succeeds. Handlers
     * change it in place, and nothing is stored until the save button passes it to saveStyle.
     */
    private DwStyle style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_text_config);
        initViews();
    }

    // 初始化视图
    private void initViews() {
        // 设置标题栏
        setTitleText("计时微件编辑");
        FrameLayout layout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Makes the spacer at the top exactly as tall as the system status bar, so the title bar
        // sits below it.
        params.height = ScreenUtils.getStatusBarHeight(this);
        layout.setLayoutParams(params);

        // 预览布局
        previewLayout = findViewById(R.id.widget_preview_layout);
        // 文字大小TV
        fontSizeText = findViewById(R.id.font_size_value_tv);
        // 头像大小TV
        headSizeText = findViewById(R.id.head_size_value_tv);
        // 时间TV
        timeText = findViewById(R.id.time_value_tv);
        // 气泡颜色GV
        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        // 气泡颜色Adapter
        colorAdapter = new BubbleColorAdapter();
        // Tapping a grid cell is handled by onItemClick, which copies that swatch's value into
        // style.bg_color.
        bubbleColorGrid.setAdapter(colorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);
        // 文字大小SB
        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        // Both seek bars share this activity as listener. The handlers tell them apart by view id.
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        // 头像大小SB
        headSizeSeekBar = findViewById(R.id.head_size_sb);
        headSizeSeekBar.setOnSeekBarChangeListener(this);
        // 计时显示
        timeShowText = findViewById(R.id.time_show_str_tv);

        // 历史配置按钮
        TextView configBtn = findViewById(R.id.config_btn);
        configBtn.setOnClickListener(this);
        // 保存按钮
        TextView saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        // 返回键
        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        // 时间设置按钮
        Button timeChooseBtn = findViewById(R.id.time_choose_btn);
        timeChooseBtn.setOnClickListener(this);
        // 字体颜色设置按钮
        Button fontColorBtn = findViewById(R.id.font_color_btn);
        fontColorBtn.setOnClickListener(this);
        // 字体内容设置按钮
        Button fontContentBtn = findViewById(R.id.font_content_btn);
        fontContentBtn.setOnClickListener(this);
        // 头像选择按钮
        Button headImageChooseBtn = findViewById(R.id.choose_btn);
        headImageChooseBtn.setOnClickListener(this);
        // 气泡颜色设置按钮
        Button bubbleColorBtn = findViewById(R.id.bubble_color_btn);
        bubbleColorBtn.setOnClickListener(this);
        // 位置设置RG
        positionGroup = findViewById(R.id.position_rg);
        // Both radio groups share one listener, which switches on the group id. Calling check()
        // from code also fires it.
        positionGroup.setOnCheckedChangeListener(this);
        // 对齐方式RG
        gravityGroup = findViewById(R.id.gravity_rg);
        gravityGroup.setOnCheckedChangeListener(this);

        // 加载数据
        loadData();
    }

    // 加载数据
    private void loadData() {
        // Three stages: show a loading indicator, read the style in the Supplier, then hand the
        // result to the callback. This method also runs again when the history screen returns
        // result code 68, so the whole style can be replaced.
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

            public DwStyle readStyle() {
                // 从Intent获取当前的appWidgetId
                final Intent intent = getIntent();
                // A missing extra gives -1, and readStyle then returns null without reading any
                // file.
                final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if (appWidgetId == -1) return null;
                return DwStyleFiles.loadStyle(appWidgetId);
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle result) {
                hideLoading();
                style = result;
                // 显示样式
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                // 刷新视图
                refreshViews();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }

    // 刷新视图
    private void refreshViews() {
        // 计时显示
        timeShowText.setText(style.time_show_str);
        // 文字大小、头像大小的值改变
        fontSizeSeekBar.setProgress(style.font_size - 10);
        // Head-size bar runs opposite to img_size: progress = 18 - img_size. With img_size 6,
        // progress is 12, and the label shows 50 - 6 = 44dp. That matches onProgressChanged's 12 +
        // 32 = 44.
        headSizeSeekBar.setProgress(18 - style.img_size);
        // 文字大小、头像大小的TV改变
        fontSizeText.setText(String.format("%dsp", style.font_size));
        headSizeText.setText(String.format("%ddp", 50 - style.img_size));
        // 时间TV
        timeText.setText(DateFormatter.formatDate(style.target_time));
        // Only 0 (left) and 1 (right) select a button. Any other direction leaves the group as it
        // was.
        switch (style.direction) {
            case 0:
                positionGroup.check(R.id.position_left_rb);
                break;
            case 1:
                positionGroup.check(R.id.position_right_rb);
                break;
            default:
                break;
        }
        // Only TOP, CENTER_VERTICAL and BOTTOM are matched. Other gravity values check no button.
        // Each check() also goes through onCheckedChanged, which writes the same value back and
        // rebuilds the preview.
        switch (style.gravity) {
            case Gravity.TOP:
                gravityGroup.check(R.id.gravity_top_rb);
                break;
            case Gravity.CENTER_VERTICAL:
                gravityGroup.check(R.id.gravity_center_rb);
                break;
            case Gravity.BOTTOM:
                gravityGroup.check(R.id.gravity_bottom_rb);
                break;
            default:
                break;
        }
    }

    // 当进度改变动
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates only the labels while a bar moves, including progress set from code in
        // refreshViews. The style and preview change only in onStopTrackingTouch.
        int id = seekBar.getId();
        switch (id) {
            case R.id.font_size_sb:
                fontSizeText.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
            case R.id.head_size_sb:
                // Shows progress + 32 dp, which equals 50 - img_size once img_size = 18 -
                // progress. Progress 0 shows 32dp, and each step adds 1dp.
                headSizeText.setText(String.format("%ddp", seekBar.getProgress() + 32));
                break;
            default:
                break;
        }
    }

    // 进度开始改变
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.getId();
    }

    // 进度停止改变
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.font_size_sb:
                // Reverses the offset used in refreshViews: progress 4 is stored as 14.
                style.font_size = seekBar.getProgress() + 10;
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
            case R.id.head_size_sb:
                // Reverses the head-size mapping: progress 12 is stored as img_size 6. A higher
                // progress gives a smaller img_size and a larger dp label.
                style.img_size = 18 - seekBar.getProgress();
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
            default:
                break;
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.back_btn:
                // 点击返回
                finish();
                break;
            case R.id.time_choose_btn:
                // 点击时间选择
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date, not on the stored target_time. This activity
                // also gets the chosen date, through onDateSet.
                DatePickerDialog dialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            case R.id.save_btn:
                saveStyle(style);
                break;
            case R.id.config_btn:
                // 历史配置
                if (isSwipeBackEnabled()) {
                    // Sends the widget id and type so the history list can show matching saved
                    // configs. A result of 68 on request 123 later reloads the style.
                    Intent intent = new Intent(TimeTextConfigActivity.this, BakListActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.font_color_btn:
                // 点击字体颜色设置
                // 实例化对话框
                if (isSwipeBackEnabled()) {
                    CustomDialogBuilder alertDialog = new CustomDialogBuilder(this, "设置字体颜色", null, R.layout.dialog_edit_layout);
                    // The dialog starts with the current font_color, so confirming without edits
                    // keeps the same value.
                    EditText contentInputET = alertDialog.getCustomView().findViewById(R.id.content_et);
                    alertDialog.setupCopyButton();
                    contentInputET.setHint("请输入颜色代码（#ffffff）");
                    contentInputET.setText(style.font_color);
                    alertDialog.showWithButtons("确认", "清空", "MD颜色库");
                    alertDialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View dialogView) {
                            EditText et = dialogView.findViewById(R.id.content_et);
                            // Buttons are matched by their label text, so these strings must equal
                            // the ones given to showWithButtons.
                            if (buttonText.equals("MD颜色库")) {
                                startActivity(new Intent(TimeTextConfigActivity.this, MdColorActivity.class));
                            } else if (buttonText.equals("清空")) {
                                et.setText("");
                            } else if (buttonText.equals("确认")) {
                                String content = et.getText().toString();
                                if (content.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // Color.parseColor throws on a string it cannot read, such as
                                    // "#12345". The catch then shows an error and keeps the dialog
                                    // open. Only a string that parses reaches font_color, and the
                                    // string is stored as typed.
                                    Color.parseColor(content);
                                    style.font_color = content;
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createTextView(layoutId, style));
                                    return;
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
                // 点击计时内容设置
                CustomDialogBuilder alertDialog = new CustomDialogBuilder(this, "设置计时显示规则", null, R.layout.dialog_time_edit_layout);
                EditText contentInputET = alertDialog.getCustomView().findViewById(R.id.content_et);
                contentInputET.setText(style.time_show_str);
                alertDialog.showWithButtons("确认", "取消", "插入%s");
                alertDialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View dialogView) {
                        EditText et = dialogView.findViewById(R.id.content_et);
                        String content = et.getText().toString();
                        switch (buttonText) {
                            case "确认":
                                if (content.isEmpty()) {
                                    showToast("未输入内容！");
                                    return;
                                }
                                // The display rule must contain exactly one "%s" placeholder. Zero
                                // or two or more are rejected with a toast, and the dialog stays
                                // open.
                                int count = DwStyleFiles.countOccurrences(content, "%s");
                                if (count == 0) {
                                    showToast("不存在%s!");
                                    return;
                                }
                                if (count > 1) {
                                    showToast("只能存在1个%s!");
                                    return;
                                }
                                // 确定按钮操作
                                style.time_show_str = content;
                                timeShowText.setText(style.time_show_str);
                                previewLayout.removeAllViews();
                                // Unlike the other handlers, this preview is built from the style
                                // returned by fillTimeContent rather than from the raw style.
                                previewLayout.addView(createTextView(layoutId, DwStyleFiles.fillTimeContent(style)));
                                dialog.dismiss();
                                break;
                            case "取消":
                                // 取消按钮操作
                                dialog.dismiss();
                                break;
                            case "插入%s":
                                // Refuses to add a second placeholder, which keeps the one-"%s"
                                // rule that confirm checks.
                                if (DwStyleFiles.countOccurrences(content, "%s") > 0) {
                                    showToast("已存在%s!");
                                    return;
                                }
                                // Inserts at the cursor's position, or at the start of a selection
                                // if text is selected, rather than at the end of the text.
                                et.getText().insert(et.getSelectionStart(), "%s");
                                break;
                        }
                    }
                });
                break;
            case R.id.choose_btn:
                // 点击头像选择
                Intent choose = new Intent(App.getContext(), FolderActivity.class);
                startActivityForResult(choose, 123);
                break;
            case R.id.bubble_color_btn:
                // 点击气泡颜色设置
                if (isSwipeBackEnabled()) {
                    CustomDialogBuilder bubbleColorDialog = new CustomDialogBuilder(this, "设置气泡颜色", null, R.layout.dialog_edit_layout);
                    bubbleColorDialog.setupCopyButton();
                    // Reuses the contentInputET local declared in the font-content case, since all
                    // cases share one switch scope.
                    contentInputET = bubbleColorDialog.getCustomView().findViewById(R.id.content_et);
                    contentInputET.setText(style.bg_color);
                    contentInputET.setHint("请输入颜色代码（#ffffff）");
                    bubbleColorDialog.showWithButtons("确认", "清空", "MD颜色库");
                    bubbleColorDialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View dialogView) {
                            EditText et = dialogView.findViewById(R.id.content_et);
                            if (buttonText.equals("MD颜色库")) {
                                startActivity(new Intent(TimeTextConfigActivity.this, MdColorActivity.class));
                            } else if (buttonText.equals("清空")) {
                                et.setText("");
                            } else if (buttonText.equals("确认")) {
                                String content = et.getText().toString();
                                if (content.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // Same validation as the font color: the string is stored in
                                    // bg_color only if Color.parseColor accepts it.
                                    Color.parseColor(content);
                                    style.bg_color = content;
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createTextView(layoutId, style));
                                    return;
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

    // 根据选择的时间更新显示
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // 根据选择更新样式中的目标时间
        Calendar calendar = Calendar.getInstance();
        // Sets year, month and day only, so the hour, minute and second stay at the current time.
        // Month is 0-based here, as it is in DatePicker, so January arrives as 0.
        calendar.set(year, month, dayOfMonth);
        style.target_time = DateFormatter.toMillis(calendar);
        timeText.setText(DateFormatter.formatDate(style.target_time));
        // 更新预览
        previewLayout.removeAllViews();
        // Previews through fillTimeContent so the display rule is shown for the new target_time.
        previewLayout.addView(createTextView(layoutId, DwStyleFiles.fillTimeContent(style)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the adapter item's string form as bg_color. Unlike the dialog, this path does not
        // call Color.parseColor.
        style.bg_color = colorAdapter.getItem(position).toString();
        // 更新预览
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int id = group.getId();
        switch (id) {
            case R.id.position_rg:
                // Checked ids not listed leave direction unchanged, but the preview below is still
                // rebuilt.
                switch (checkedId) {
                    case R.id.position_left_rb:
                        style.direction = 0;
                        break;
                    case R.id.position_right_rb:
                        style.direction = 1;
                        break;
                }
                break;
            case R.id.gravity_rg:
                switch (checkedId) {
                    case R.id.gravity_top_rb:
                        style.gravity = Gravity.TOP;
                        break;
                    case R.id.gravity_center_rb:
                        style.gravity = Gravity.CENTER_VERTICAL;
                        break;
                    case R.id.gravity_bottom_rb:
                        style.gravity = Gravity.BOTTOM;
                        break;
                }
                break;
        }
        // 更新预览
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    // 裁剪图片返回后更新头像，历史配置返回后重新加载数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                switch (resultCode) {
                    case 3:
                        // The cropped image's path comes back under "head_img_key" and is
                        // stored in the style as PNG bytes.
                        style.img = BitmapUtils.toPngBytes(BitmapUtils.decodeFile(data.getStringExtra("head_img_key")));
                        previewLayout.removeAllViews();
                        previewLayout.addView(createTextView(layoutId, style));
                        break;
                    case 68:
                        // Reloads the whole style from storage. Any unsaved edits on this screen
                        // are replaced by what the history screen left behind.
                        loadData();
                }
                break;
        }
    }
}
