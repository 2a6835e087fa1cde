/*
 * Edit screen for the image widget. It loads the widget's saved DwStyle through runAsync and
 * renders a live preview with createImageView. It keeps that style in sync with the scale-type
 * radio group, and passes it to saveStyle when the user saves. Both child screens (the backup list
 * and the folder picker) are started with request code 123. On return, onActivityResult either
 * redraws the preview from the in-memory style or reloads it from storage, depending on the result
 * code.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseImageConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

/**
 * 图片微件配置界面
 */
public class ImageConfigActivity extends BaseImageConfigActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "ImageConfigActivity";
    /**
     * Widget layout passed to createImageView every time the preview is rebuilt.
     */
    private final int layoutId = R.layout.appwidget_image;

    private FrameLayout previewLayout;
    /**
     * Style being edited. It is null until loadData's onSuccess assigns it, and every handler
     * below changes it in place.
     */
    private DwStyle style;

    private RadioGroup scaleTypeGroup;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_config);

        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setTitleText("图片微件编辑");

        // 状态栏高度
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams statusParams = statusLayout.getLayoutParams();
        statusParams.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(statusParams);

        previewLayout = findViewById(R.id.widget_preview_layout);

        scaleTypeGroup = findViewById(R.id.scale_type_rg);
        scaleTypeGroup.setOnCheckedChangeListener(this);

        TextView configBtn = findViewById(R.id.config_btn);
        configBtn.setOnClickListener(this);

        TextView saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        ImageView backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        Button chooseBtn = findViewById(R.id.choose_btn);
        chooseBtn.setOnClickListener(this);


        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The first Action shows the loading indicator. The Supplier reads the style, and the
        // callback either installs it and draws the preview or closes the screen.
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
                // -1 is the getIntExtra default, so a launch without an appWidgetId yields null
                // instead of trying to load a style.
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
                previewLayout.addView(createImageView(layoutId, style));
                // This must run after style is assigned, because it reads img_scale_type. The
                // check it performs can also fire onCheckedChanged.
                updateScaleType();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                // Without a style, every other handler on this screen has nothing to act on, so
                // the screen is closed.
                finish();
            }
        });
    }


    private void updateScaleType() {
        // 0 maps to center-inside and any other value maps to fit-xy. If isSwipeBackEnabled() is
        // false, checking fit-xy makes onCheckedChanged switch back to center-inside and store 0.
        if (style.img_scale_type == 0) {
            scaleTypeGroup.check(R.id.center_inside_rb);
        } else {
            scaleTypeGroup.check(R.id.fit_xy_rb);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.config_btn:
                // The backup list only opens when isSwipeBackEnabled() is true; otherwise the
                // click does nothing.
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
            case R.id.choose_btn:
                // This reuses request code 123, so onActivityResult tells the two child screens
                // apart only by their result codes.
                Intent chooseIntent = new Intent(App.getContext(), FolderActivity.class);
                chooseIntent.putExtra("isAspet", false);
                chooseIntent.putExtra("appWidgetId", style.widget_id);
                startActivityForResult(chooseIntent, 123);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 3 redraws the preview from the style already in memory, without reading storage
        // again.
        if (requestCode == 123 && resultCode == 3) {
            previewLayout.removeAllViews();
            previewLayout.addView(createImageView(layoutId, style));
        }
        // Result 68 reloads the style from storage, replacing the current object and any unsaved
        // edits.
        if (requestCode == 123 && resultCode == 68) {
            // 加载配置
            loadData();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.center_inside_rb:
                style.img_scale_type = 0;
                break;
            case R.id.fit_xy_rb:
                // Re-checking center-inside fires this listener again, and that call stores 0 and
                // redraws. The early return stops a second redraw.
                if (!isSwipeBackEnabled()) {
                    scaleTypeGroup.check(R.id.center_inside_rb);
                    return;
                }
                style.img_scale_type = 1;
                break;
        }
        // Every accepted change rebuilds the preview from scratch so it reflects the new scale
        // type.
        previewLayout.removeAllViews();
        previewLayout.addView(createImageView(layoutId, style));
    }
}
