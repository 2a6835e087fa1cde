/*
 * Crops the picture at the path given in the intent and returns the saved file's path to its
 * caller. In square mode, the default, the crop is fixed at a 1:1 ratio, shrunk with a 200 by 200
 * target, cut to a circle and saved as img_cache in the app folder. Otherwise the crop is saved
 * through FileStore under the widget id. The ok button runs this work through runAsync and answers
 * with result 102 and the path under head_img_key; cancel only closes the screen.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.constants.StoragePaths;
import com.example.raccoon.dialogwidget.ui.view.CropWidget;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.Map;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "CropActivity";

    private CropWidget cropWidget = null;

    private boolean isAspect = true; //是否裁剪成正方形

    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The extra key is spelled isAspet, the same key FolderActivity sends; a missing extra
        // means square mode.
        isAspect = getIntent().getBooleanExtra("isAspet", true);
        // -1 when the extra is absent; only the non-square save uses this value, as the key for
        // FileStore.
        widgetId = getIntent().getIntExtra("appWidgetId", -1);
        FrameLayout status_layout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = status_layout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(layoutParams);
        cropWidget = findViewById(R.id.crop_widget);
        String picPath = getIntent().getStringExtra("pic_path_key");
        if (isAspect) {
            cropWidget.setAspectRatio(1.0F);
        }
        cropWidget.setBitmap(picPath);
        Map screenSize = ScreenUtils.getScreenSize(this);
        // Caps the crop view's height at the screen height read from the map's "height" entry.
        cropWidget.setMaxHeight((Integer) screenSize.get("height"));

        TextView ok_btn = findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        TextView cancel_btn = findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn: {//点击取消按钮，关闭页面
                CropActivity.this.finish();
                break;
            }
            case R.id.ok_btn: { //点击完成按钮，进入裁剪
                runAsync(new Action() {
                    @Override
                    public void run() {
                        showLoading();
                    }
                }, new Supplier<String>() {
                    @Override
                    public String get() {
                        String filePath = null;
                        // Any exception from cropping, scaling or saving is caught below and
                        // leaves filePath null.
                        try {
                            if (isAspect) {
                                Bitmap bitmap = cropWidget.getCropBitmap();
                                // decodeSampledBitmap with a 200 by 200 target shrinks the crop
                                // before toCircle makes the round image.
                                Bitmap iconBitmap = BitmapUtils.decodeSampledBitmap(bitmap, 200, 200);
                                Bitmap circleBitmap = BitmapUtils.toCircle(iconBitmap);
                                filePath = BitmapUtils.saveToFile(circleBitmap, StoragePaths.appDir, "img_cache");
                            } else {
                                Bitmap save = cropWidget.getCropBitmap();
                                // The path is read only after saveBitmap reports success; a false
                                // return also leaves filePath null.
                                if (FileStore.saveBitmap(save, widgetId)) {
                                    filePath = FileStore.getFilePath(widgetId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return filePath;
                    }
                }, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        hideLoading();
                        Intent intent = new Intent();
                        // data is the saved file's path, sent under head_img_key.
                        intent.putExtra("head_img_key", data);
                        // FolderActivity hands 102 on to the config screen as result 3.
                        setResult(102, intent);
                        CropActivity.this.finish();
                    }

                    @Override
                    public void onEmpty() {
                        // This path sets no result, so no 102 reaches the caller.
                        hideLoading();
                        showToast("剪切失败!");
                    }
                });
                break;
            }
        }
    }

}
