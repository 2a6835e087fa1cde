/*
 * Edits the stored style of one home-screen dialog widget that shows parcel tracking, with a live
 * preview. loadData reads the style for the widget id in the launching intent and shows it in the
 * controls. After that, each control handler changes the shared style field in place and rebuilds
 * the preview from it, and the save button hands the same object to saveStyle. The tracking-number
 * button chains two HTTP lookups: the first guesses the courier company, the second fetches the
 * tracking record. Their results are copied into the style's express fields. Handlers that use
 * style assume loading has finished, because the field stays null until then.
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

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseTextConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.ExpressCom;
import com.example.raccoon.dialogwidget.bean.ExpressInfo;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object acts as every listener for its own controls. Each callback branches on the id of the
 * view, group or seek bar that fired it, so a new control needs both a listener registration in
 * initViews and a case in the matching callback.
 */
public class ExpressTextConfigActivity extends BaseTextConfigActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ExpressTextConfigActivity";
    /**
     * The widget layout passed to createTextView on every preview rebuild, so the preview uses the
     * same layout for each change.
     */
    private final int layoutId = R.layout.appwidget_text;
    /**
     * Holds the preview. Every change removes all of its children before adding one freshly built
     * view, so it never holds more than one preview at a time.
     */
    private FrameLayout previewLayout;

    private TextView fontSizeValue, headSizeValue;
    private SeekBar fontSizeBar, headSizeBar;
    private TextView expressComView, expressNumView;
    private BubbleColorAdapter bubbleColorAdapter;
    private GridView bubbleColorGrid;
    private RadioGroup positionGroup, gravityGroup;
    private EditText expressNumInput;
    private EditText remarkInput;
    /**
     * The only copy of the settings being edited. It is replaced by each successful load and
     * written out by saveStyle.
     */
    private DwStyle style;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_text_config);
        initViews();
    }

    public void initViews() {
        setTitleText("快递微件编辑");

        // Sizes the top spacer to the status bar height, so the content below starts under the
        // status bar and not behind it.
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(layoutParams);

        previewLayout = findViewById(R.id.widget_preview_layout);
        fontSizeValue = findViewById(R.id.font_size_value_tv);
        headSizeValue = findViewById(R.id.head_size_value_tv);
        expressComView = findViewById(R.id.express_com_tv);
        expressNumView = findViewById(R.id.express_num_tv);

        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        // Each adapter item's toString() is later stored directly as the bubble colour string in
        // onItemClick.
        bubbleColorAdapter = new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(bubbleColorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        expressNumInput = findViewById(R.id.express_num_et);
        remarkInput = findViewById(R.id.express_remark_et);

        TextView configBtn = findViewById(R.id.config_btn);
        configBtn.setOnClickListener(this);
        TextView save_btn = findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        fontSizeBar = findViewById(R.id.font_size_sb);
        fontSizeBar.setOnSeekBarChangeListener(this);
        headSizeBar = findViewById(R.id.head_size_sb);
        headSizeBar.setOnSeekBarChangeListener(this);

        Button fontColorBtn = findViewById(R.id.font_color_btn);
        fontColorBtn.setOnClickListener(this);

        Button fontContentBtn = findViewById(R.id.font_content_btn);
        fontContentBtn.setOnClickListener(this);

        Button chooseBtn = findViewById(R.id.choose_btn);
        chooseBtn.setOnClickListener(this);

        Button bubbleColorBtn = findViewById(R.id.bubble_color_btn);
        bubbleColorBtn.setOnClickListener(this);

        Button cityChooseBtn = findViewById(R.id.city_choose_btn);
        cityChooseBtn.setOnClickListener(this);

        Button remarkOkBtn = findViewById(R.id.remark_ok_btn);
        remarkOkBtn.setOnClickListener(this);

        positionGroup = findViewById(R.id.position_rg);
        positionGroup.setOnCheckedChangeListener(this);

        gravityGroup = findViewById(R.id.gravity_rg);
        gravityGroup.setOnCheckedChangeListener(this);

        // Loading starts last, so every view field is already bound when the load callback fills
        // the controls.
        loadData();
    }

    /**
     * Runs in three stages through runAsync: the action shows the loading indicator, the supplier
     * reads the stored style, and the callback shows it or closes the screen. It is also called
     * again from onActivityResult, and a reload replaces any edits not yet saved.
     */
    private void loadData() {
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
                // -1 is the fallback when the intent carries no widget id. In that case nothing is
                // read from storage and the null result leads to the empty path.
                int appWidgetId = getIntent().getIntExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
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
                // Style must be assigned before showStyle runs. Checking the radio buttons there
                // fires onCheckedChanged, which writes into style and rebuilds the preview.
                style = result;
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                showStyle();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                // Without a style every handler would have nothing to edit, so the screen closes
                // instead of staying open.
                finish();
            }
        });
    }

    private void showStyle() {
        // The font bar stores size minus 10, so 14sp becomes progress 4, and onProgressChanged
        // adds the 10 back for its label.
        fontSizeBar.setProgress(style.font_size - 10);
        // Inverse of the mapping in onStopTrackingTouch. For example, img_size 8 gives progress
        // 50-32-8 = 10, and both this label and onProgressChanged then show 50-8 = 10+32 = 42dp.
        headSizeBar.setProgress(50 - 32 - style.img_size);

        fontSizeValue.setText(String.format("%dsp", style.font_size));
        headSizeValue.setText(String.format("%ddp", 50 - style.img_size));

        remarkInput.setText(style.express_remark);
        expressComView.setText(String.format("快递公司:%s", style.express_com));
        expressNumView.setText(String.format("快递单号:%s", style.express_num));
        expressNumInput.setText(style.express_num);

        // Direction 0 selects the left button and 1 the right one. Any other value leaves the
        // group as it is.
        switch (style.direction) {
            case 0:
                positionGroup.check(R.id.position_left_rb);
                break;
            case 1:
                positionGroup.check(R.id.position_right_rb);
                break;
        }
        // Any other gravity leaves the group's current check in place.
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
        // Only the labels update while the thumb is dragged. Style and the preview change in
        // onStopTrackingTouch, so the preview is rebuilt once per drag and not on every step.
        int id = seekBar.getId();
        switch (id) {
            case R.id.font_size_sb: {
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
            }
            case R.id.head_size_sb: {
                headSizeValue.setText(String.format("%ddp", seekBar.getProgress() + 32));
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        switch (id) {
            case R.id.font_size_sb: {
                // Reverses the offset used in showStyle. Progress 4 stores a font size of 14.
                style.font_size = seekBar.getProgress() + 10;

                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
            }
            case R.id.head_size_sb: {
                // Progress 10 stores img_size 8, which the labels show as 42dp. A larger progress
                // gives a smaller img_size, reaching 0 at progress 18.
                style.img_size = 50 - 32 - seekBar.getProgress();
                previewLayout.removeAllViews();
                previewLayout.addView(createTextView(layoutId, style));
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_btn: {
                // Opens the list screen only while isSwipeBackEnabled() is true. It passes the
                // widget id and type and uses request code 123, the same code as the image picker,
                // so onActivityResult tells the two apart by result code alone.
                if (isSwipeBackEnabled()) {
                    Intent intent = new Intent(this, BakListActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
            }
            case R.id.save_btn: {
                // Saves the in-memory style with every edit made so far, including express fields
                // filled by a lookup.
                saveStyle(style);
                break;
            }
            case R.id.back_btn: {
                finish();
                break;
            }
            // The dialog is prefilled with the current font colour. Confirm stores a value only if
            // Color.parseColor accepts it. An empty or rejected value shows a toast and leaves the
            // dialog open for correction.
            case R.id.font_color_btn: {
                if (isSwipeBackEnabled()) {
                    CustomDialogBuilder font_color_dialog = new CustomDialogBuilder(this, "设置字体颜色", null, R.layout.dialog_edit_layout);
                    font_color_dialog.setupCopyButton();
                    EditText text_et = font_color_dialog.getCustomView().findViewById(R.id.content_et);
                    text_et.setHint("请输入颜色代码（#ffffff）");
                    text_et.setText(style.font_color);
                    font_color_dialog.showWithButtons("确认", "清空", "MD颜色库");
                    font_color_dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                            EditText text_et = customView.findViewById(R.id.content_et);
                            // The colour library opens with startActivity, not for a result, so
                            // nothing from it is written into the field.
                            if (buttonText.equals("MD颜色库")) {
                                Intent intent = new Intent(ExpressTextConfigActivity.this, MdColorActivity.class);
                                startActivity(intent);
                            } else if (buttonText.equals("清空")) {
                                text_et.setText("");
                            } else if (buttonText.equals("确认")) {
                                String font_color = text_et.getText().toString();
                                if (font_color.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // Parsing only validates the text, and its result is
                                    // discarded. For example, "#ffffff" passes, while "ffffff"
                                    // without the leading # throws and reaches the catch.
                                    Color.parseColor(font_color);
                                    // Stored only after parsing succeeds, so style never holds
                                    // text that parseColor rejected.
                                    style.font_color = font_color;
                                    dialog.dismiss();
                                    previewLayout.removeAllViews();
                                    previewLayout.addView(createTextView(layoutId, style));
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    });
                }
                break;
            }
            case R.id.bubble_color_btn: {
                // Same flow as the font colour dialog, but it writes bg_color and opens whether or
                // not swipe-back is enabled.
                CustomDialogBuilder bg_color_dialog = new CustomDialogBuilder(this, "设置气泡颜色", null, R.layout.dialog_edit_layout);
                bg_color_dialog.setupCopyButton();
                EditText text_et = bg_color_dialog.getCustomView().findViewById(R.id.content_et);
                text_et.setText(style.bg_color);
                text_et.setHint("请输入颜色代码（#ffffff）");
                bg_color_dialog.showWithButtons("确认", "清空", "MD颜色库");
                bg_color_dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                        EditText text_et = customView.findViewById(R.id.content_et);
                        if (buttonText.equals("MD颜色库")) {
                            Intent intent = new Intent(ExpressTextConfigActivity.this, MdColorActivity.class);
                            startActivity(intent);
                        } else if (buttonText.equals("清空")) {
                            text_et.setText("");
                        } else if (buttonText.equals("确认")) {
                            String bg_color = text_et.getText().toString();
                            if (bg_color.isEmpty()) {
                                showToast("未输入颜色值！");
                                return;
                            }
                            try {
                                Color.parseColor(bg_color);
                                style.bg_color = bg_color;
                                dialog.dismiss();
                                previewLayout.removeAllViews();
                                previewLayout.addView(createTextView(layoutId, style));
                            } catch (Exception e) {
                                showToast("颜色值不正确，请检查！");
                            }
                        }
                    }
                });
                break;
            }
            case R.id.font_content_btn: {
                // Unlike the colour dialogs, the field is not prefilled with the current content.
                // Any button other than confirm just closes the dialog.
                CustomDialogBuilder content_dialog = new CustomDialogBuilder(this, "设置气泡内容", null, R.layout.dialog_edit_layout);
                content_dialog.showWithButtons("确认", "取消", null);
                content_dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                        switch (buttonText) {
                            case "确认":
                                EditText font_content = customView.findViewById(R.id.content_et);
                                String fcontent = font_content.getText().toString();
                                // Empty content is rejected and the dialog stays open. Any
                                // non-empty text replaces style.content.
                                if (fcontent.isEmpty()) {
                                    showToast("未输入内容！");
                                    return;
                                }
                                style.content = fcontent;
                                previewLayout.removeAllViews();
                                previewLayout.addView(createTextView(layoutId, style));
                                dialog.dismiss();
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                break;
            }
            case R.id.choose_btn: {
                // Request 123 with result code 3 is where the picked image is read back, in
                // onActivityResult.
                startActivityForResult(new Intent(App.getContext(), FolderActivity.class), 123);
                break;
            }
            case R.id.city_choose_btn: {
                // Despite its id, this button runs the tracking lookup: it guesses the courier
                // from the number, then queryExpress fetches the record.
                String express_num = expressNumInput.getText().toString();
                if (express_num.isEmpty()) {
                    showToast("内容不能为空！");
                    return;
                }
                // The typed number is stored before any request, so it stays in style even if the
                // lookup fails or finds no company.
                style.express_num = express_num;
                Map<String, String> params = new HashMap<>();
                params.put("resultv2", "1");
                params.put("text", express_num);
                HttpUtils.get("http://www.kuaidi100.com/autonumber/autoComNum", params, null, new DataListener() {
                    @Override
                    public void onStart() {
                        showLoading("查询中...");
                    }

                    @Override
                    public void onResult(String result, Object object) {
                        Gson jsonParser = new Gson();
                        // The response body is parsed into ExpressCom, whose candidate list
                        // decides whether a second request is made.
                        ExpressCom expressCom = jsonParser.fromJson(result, ExpressCom.class);
                        List<ExpressCom.AutoBean> auto = expressCom.getAuto();
                        // With no candidate company, only a toast is shown and no second request
                        // is sent.
                        if (auto == null || auto.size() == 0) {
                            showToast("改单号不存在或还没有物流信息！");
                        } else {
                            // queryExpress relies on this check, because it reads the first
                            // candidate without testing the list size.
                            queryExpress(expressCom);
                        }
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        showToast(strMsg);
                    }
                });
                break;
            }
            case R.id.remark_ok_btn: {
                String remark = remarkInput.getText().toString();
                // An empty remark is rejected and style is left unchanged.
                if (remark.isEmpty()) {
                    showToast("备注不能为空！");
                    return;
                }
                style.express_remark = remark;
                previewLayout.removeAllViews();
                // Unlike most handlers, the preview is built from the result of
                // DwStyleFiles.fillExpressContent(style) and not from style directly.
                previewLayout.addView(createTextView(layoutId, DwStyleFiles.fillExpressContent(style)));
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps set the bubble colour with no parseColor check, unlike the typed colour in the
        // dialog.
        style.bg_color = bubbleColorAdapter.getItem(position).toString();
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this handler, and the group id picks which field changes. An
        // unknown checked id leaves both fields alone, but the preview below is still rebuilt.
        if (group.getId() == R.id.position_rg) {
            switch (checkedId) {
                case R.id.position_left_rb:
                    style.direction = 0;
                    break;
                case R.id.position_right_rb:
                    style.direction = 1;
                    break;
            }
        }
        if (group.getId() == R.id.gravity_rg) {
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
        }

        // Runs for both groups, and also when showStyle checks buttons during a load.
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 means a cropped image is ready. It is read from
        // the path under "head_img_key" and stored on style as PNG bytes.
        if (requestCode == 123 && resultCode == 3) {
            style.img = BitmapUtils.toPngBytes(BitmapUtils.decodeFile(data.getStringExtra("head_img_key")));
            previewLayout.removeAllViews();
            previewLayout.addView(createTextView(layoutId, style));
        }
        // Result code 68 from request 123 reloads the style from storage, discarding in-memory
        // edits made since the last load.
        if (requestCode == 123 && resultCode == 68) {
            loadData();
        }
    }

    private void queryExpress(ExpressCom expressCom) {
        // Uses only the first candidate's company code. The caller has already made sure the list
        // is not empty.
        String express_code = expressCom.getAuto().get(0).getComCode();
        Map<String, String> params = new HashMap<>();
        params.put("type", express_code);
        // The number sent is the one echoed in the first response, not a fresh read of the input
        // field.
        params.put("postid", expressCom.getNum());
        HttpUtils.get("http://www.kuaidi100.com/query", params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("查询中...");
            }

            @Override
            public void onResult(String result, Object object) {
                Gson jsonParser = new Gson();
                ExpressInfo expressInfo = jsonParser.fromJson(result, ExpressInfo.class);
                // Status is compared as the string "200". Any other status shows the service's
                // message and leaves style untouched.
                if (!expressInfo.getStatus().equals("200")) {
                    showToast(expressInfo.getMessage());
                } else {
                    List<ExpressInfo.DataBean> dataBeans = expressInfo.getData();
                    // An empty tracking list returns without a toast and without changing style or
                    // the preview.
                    if (dataBeans == null || dataBeans.size() == 0) {
                        return;
                    }
                    // Only the first entry's context and time are kept on style. The remaining
                    // entries are dropped.
                    style.express_data = dataBeans.get(0).getContext();
                    style.express_time = dataBeans.get(0).getTime();
                    style.express_com = expressInfo.getCom();
                    // The number is overwritten with the value returned by the service, replacing
                    // what was stored from the input.
                    style.express_num = expressInfo.getNu();
                    expressComView.setText(String.format("快递公司:%s", style.express_com));
                    expressNumView.setText(String.format("快递单号:%s", style.express_num));

                    previewLayout.removeAllViews();
                    // As with the remark, the preview is built from fillExpressContent's result so
                    // the new express fields appear in it.
                    previewLayout.addView(createTextView(layoutId, DwStyleFiles.fillExpressContent(style)));
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                showToast(strMsg);
            }
        });
    }
}
