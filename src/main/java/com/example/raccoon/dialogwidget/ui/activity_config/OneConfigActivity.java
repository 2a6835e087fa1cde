/*
 * Lets the user edit the look of one home-screen widget that uses the appwidget_one layout, with a
 * live preview, before saving it. The widget id comes from the launching intent, and loadConfig
 * reads the stored DwStyle for it through runAsync, then shows the preview and fills the controls
 * from it. Every control handler changes the single shared style field and then rebuilds the
 * preview by clearing previewLayout and inflating a fresh view through createOneView. Edits stay
 * in memory until the save button passes style to saveStyle, and returning from the backup list
 * with result code 68 reloads style from storage.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseOneConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.ScreenUtils;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;

/**
 * Serves as the listener for every control on the screen; each handler tells its sources apart by
 * view id, so the ids in the layout must match the case labels.
 */
public class OneConfigActivity extends BaseOneConfigActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "OneConfigActivity";
    private final int layoutId = R.layout.appwidget_one;
    private FrameLayout previewLayout;
    private Switch showEnSwitch;
    private TextView fontSizeValue;
    private GridView bubbleColorGrid;
    private BubbleColorAdapter bubbleColorAdapter;
    /**
     * Working copy of the widget style. It stays null until loading succeeds, and the handlers
     * below dereference it without a check, so they rely on loadConfig having finished.
     */
    private DwStyle style;
    private SeekBar fontSizeSeekBar;
    private SeekBar leftRightSeekBar;
    private SeekBar topBottomSeekBar;
    private TextView leftRightValue;
    private TextView topBottomValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_config);
        initViews();
    }

    private void initViews() {
        setTitleText("一句微件编辑");
        // The status_layout spacer is given the system status bar height so the content starts
        // below the bar.
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams lp = statusLayout.getLayoutParams();
        lp.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(lp);
        previewLayout = findViewById(R.id.widget_preview_layout);
        showEnSwitch = findViewById(R.id.show_en_sw);
        showEnSwitch.setOnCheckedChangeListener(this);
        fontSizeValue = findViewById(R.id.font_size_value_tv);
        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        bubbleColorAdapter = new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(bubbleColorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        leftRightSeekBar = findViewById(R.id.l_r_sb);
        leftRightSeekBar.setOnSeekBarChangeListener(this);
        topBottomSeekBar = findViewById(R.id.t_b_sb);
        topBottomSeekBar.setOnSeekBarChangeListener(this);
        leftRightValue = findViewById(R.id.l_r_val_tv);
        topBottomValue = findViewById(R.id.t_b_val_tv);


        findViewById(R.id.config_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.font_color_btn).setOnClickListener(this);
        findViewById(R.id.bg_color_btn).setOnClickListener(this);
        loadConfig();
    }

    private void loadConfig() {
        // runAsync receives three parts: an action that shows the loading message, a supplier that
        // returns the style, and a callback that takes the result.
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
                Intent intent = getIntent();
                // A missing widget id falls back to -1, and for that value the supplier returns
                // null instead of reading any stored style.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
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
                // Replaces any earlier style, so a reload discards edits that were not saved.
                style = result;
                // Clearing first keeps exactly one preview view inside previewLayout; every later
                // rebuild repeats this same remove-then-add pair.
                previewLayout.removeAllViews();
                previewLayout.addView(createOneView(R.layout.appwidget_one, style));
                updateViews();
            }

            @Override
            public void onEmpty() {
                // With no style the screen cannot work, so it hides the loading message, shows a
                // toast and closes.
                hideLoading();
                BaseActivity.showToast("加载失败...");
                finish();
            }
        });
    }

    private void updateViews() {
        // setChecked fires onCheckedChanged when the state actually changes, which writes the same
        // value back into style and rebuilds the preview; this works only because style is already
        // assigned.
        showEnSwitch.setChecked(style.show_en);
        fontSizeValue.setText(String.format("%dsp", style.font_size));
        // Seek bar progress is the font size minus 10
        fontSizeSeekBar.setProgress(style.font_size - 10);
        leftRightValue.setText("" + style.l_r_val);
        topBottomValue.setText("" + style.t_b_val);
        // setProgress can call onProgressChanged, which only rewrites the value labels, so the
        // labels set above stay consistent with the bars.
        leftRightSeekBar.setProgress(style.l_r_val);
        topBottomSeekBar.setProgress(style.t_b_val);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the thumb moves, only the labels follow it. Style and preview are updated in
        // onStopTrackingTouch, so the preview is rebuilt once per drag rather than at every step.
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                // Adding 10 reverses the offset used in updateViews, so progress 6 shows "16sp".
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
            case R.id.l_r_sb:
                leftRightValue.setText("" + seekBar.getProgress());
                break;
            case R.id.t_b_sb:
                topBottomValue.setText("" + seekBar.getProgress());

                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekBar.getId();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the final thumb position to style; for the font bar, progress 6 is stored as
        // font_size 16, while the two spacing bars store progress unchanged.
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                style.font_size = seekBar.getProgress() + 10;
                break;
            case R.id.l_r_sb:
                style.l_r_val = seekBar.getProgress();
                break;
            case R.id.t_b_sb:
                style.t_b_val = seekBar.getProgress();
                break;
            default:
                break;
        }
        // Rebuilds the preview once after any of the three bars is released.
        previewLayout.removeAllViews();
        previewLayout.addView(createOneView(R.layout.appwidget_one, style));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_btn:
                // The backup list and both colour dialogs open only when isSwipeBackEnabled
                // returns true.
                if (isSwipeBackEnabled()) {
                    Intent intent = new Intent(this, BakListActivity.class);
                    // Passes the widget id and type so the backup list works on this same widget;
                    // request code 123 is the value that onActivityResult checks.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.save_btn:
                saveStyle(style);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.font_color_btn:
                if (isSwipeBackEnabled()) {
                    CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置字体颜色", null, R.layout.dialog_edit_layout);
                    dialog.setupCopyButton();
                    EditText editText = dialog.getCustomView().findViewById(R.id.content_et);
                    editText.setHint("请输入颜色代码（#ffffff）");
                    editText.setText(style.font_color);
                    // These button labels are the same strings the click listener compares, so
                    // changing a label means changing its comparison too.
                    dialog.showWithButtons("确认", "清空", "MD颜色库");
                    dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String button, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            // The pressed button is identified by its label text.
                            if (button.equals("MD颜色库")) {
                                Intent intent = new Intent(OneConfigActivity.this, MdColorActivity.class);
                                // Opens the colour library without waiting for a result; the
                                // dialog stays open and the field keeps its text.
                                startActivity(intent);
                            } else if (button.equals("清空")) {
                                editText.setText("");
                            } else if (button.equals("确认")) {
                                String color = editText.getText().toString();
                                // An empty field returns early with a toast and leaves the dialog
                                // open.
                                if (color.isEmpty()) {
                                    BaseActivity.showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // parseColor serves only as a check: it throws for text it
                                    // cannot read, such as "#12". In that case style keeps its old
                                    // colour and the dialog stays open.
                                    Color.parseColor(color);
                                    // The raw text, not the parsed int, is stored in style.
                                    style.font_color = color;
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createOneView(R.layout.appwidget_one, style));
                                } catch (Exception e) {
                                    BaseActivity.showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.bg_color_btn:
                if (isSwipeBackEnabled()) {
                    // Follows the same flow as the font colour dialog, but an accepted value goes
                    // into bg_color.
                    CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置气泡颜色", null, R.layout.dialog_edit_layout);
                    dialog.setupCopyButton();
                    EditText editText = dialog.getCustomView().findViewById(R.id.content_et);
                    editText.setText(style.bg_color);
                    editText.setHint("请输入颜色代码（#ffffff）");
                    dialog.showWithButtons("确认", "清空", "MD颜色库");
                    dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String button, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            if (button.equals("MD颜色库")) {
                                Intent intent = new Intent(OneConfigActivity.this, MdColorActivity.class);
                                startActivity(intent);
                            } else if (button.equals("清空")) {
                                editText.setText("");
                            } else if (button.equals("确认")) {
                                String color = editText.getText().toString();
                                if (color.isEmpty()) {
                                    BaseActivity.showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    Color.parseColor(color);
                                    style.bg_color = color;
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createOneView(R.layout.appwidget_one, style));
                                } catch (Exception e) {
                                    BaseActivity.showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The string form of the adapter item becomes bg_color directly, without the parseColor
        // check that the dialogs apply.
        style.bg_color = bubbleColorAdapter.getItem(position).toString();
        previewLayout.removeAllViews();
        previewLayout.addView(createOneView(R.layout.appwidget_one, style));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes only the in-memory style; as with every control here, nothing is stored until
        // the save button is pressed.
        style.show_en = isChecked;
        previewLayout.removeAllViews();
        previewLayout.addView(createOneView(R.layout.appwidget_one, style));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the backup list (request 123) with result code 68 reloads the style
        // from storage, replacing the in-memory copy.
        if (requestCode == 123 && resultCode == 68) {
            loadConfig();
        }
    }
}
