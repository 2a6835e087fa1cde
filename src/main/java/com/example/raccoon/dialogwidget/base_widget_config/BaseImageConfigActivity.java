/*
 * Saves an image-widget style and refreshes the image widget, and builds a preview of the image
 * layout either from a file stored for the widget or from bytes already in memory. Both preview
 * builders inflate through the application context, hide the edit button, and show the placeholder
 * text view when there is no image. When an image exists, they pass runAsync a Supplier that
 * decodes it and a ResultCallback that puts the bitmap into one of two image views chosen by
 * img_scale_type.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.ImageWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;

public class BaseImageConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs a TextView with id title in the layout already set on this activity.
     */
    public void setTitleText(String title){
        TextView txt = findViewById(R.id.title);
        txt.setText(title);
    }

    /**
     * Writes style through DwStyleFiles and, only on a true result, redraws the image widget for
     * style.widget_id; the false and empty outcomes each hide the loading message and show their
     * own toast.
     */
    public void saveStyle(final DwStyle style){
        runAsync(new Action() {
            		@Override
            		public void run() {
            			showLoading("正在保存...");
            		}
            	}, new Supplier() {
            		@Override
            		public Object get() {
            			return save();
            		}

            		public Boolean save() {
                                 return DwStyleFiles.updateStyle(style);
            		}
            	}, new ResultCallback<Boolean>() {

            		@Override
            		public void onSuccess(Boolean flag) {
            			hideLoading();
                                       if(flag){
                                           showToast("保存成功！");
                                           ImageWidget.updateImageWidget(BaseImageConfigActivity.this, AppWidgetManager.getInstance(BaseImageConfigActivity.this), style.widget_id);
                                       }else {
                                           showToast("保存失败！");
                                       }
            		}

            		@Override
            		public void onEmpty() {
            			hideLoading();
            			showToast("发生错误！");
            		}

            	});
    }

    /**
     * The image is looked up in FileStore by style.widget_id, so a widget with no stored file gets
     * only the placeholder text.
     */
    public static View createImageView(int layoutId, DwStyle style){
        View view = View.inflate(App.getContext(), layoutId, null);
        ImageView editBt = view.findViewById(R.id.edit_bt);
        editBt.setVisibility(View.GONE);

        TextView initTv = view.findViewById(R.id.init_tv);
        ImageView fitXyIv = view.findViewById(R.id.fit_xy_img);
        ImageView centerInsideIv = view.findViewById(R.id.center_inside_img);
        if (FileStore.fileExists(style.widget_id)){
            initTv.setVisibility(View.GONE);
            // Called from a static method, so runAsync and showToast are reached here without an
            // activity instance.
            runAsync(new Action() {
                @Override
                public void run() {
                    showToast("正在加载图像...");
                }
            }, new Supplier() {
                @Override
                public Object get() {
                    return loadBitmap();
                }

                public Bitmap loadBitmap() {
                    // Decodes from the path that FileStore gives for this widget id, the same key
                    // that fileExists was checked with.
                    return BitmapUtils.decodeFile(FileStore.getFilePath(style.widget_id));
                }
            }, new ResultCallback<Bitmap>() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    showToast("加载完成！");
                    // img_scale_type 0 selects the center-inside view; any other value, such as 1,
                    // selects the fit-xy view. The other view is set to GONE so only one image
                    // shows.
                    if(style.img_scale_type == 0){
                        centerInsideIv.setVisibility(View.VISIBLE);
                        fitXyIv.setVisibility(View.GONE);
                        centerInsideIv.setImageBitmap(bitmap);
                    }else {
                        centerInsideIv.setVisibility(View.GONE);
                        fitXyIv.setVisibility(View.VISIBLE);
                        fitXyIv.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onEmpty() {
                    // In the empty outcome, only an error toast appears; the placeholder was
                    // already hidden and neither image view is changed.
                    showToast("发生错误！");
                }

            });
        }else{
            initTv.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Same preview as createImageView, but it decodes imageBytes directly, so it needs no file in
     * FileStore.
     */
    public static View createImageViewFromBytes(int layoutId, DwStyle style, byte[] imageBytes){
        View view = View.inflate(App.getContext(), layoutId, null);
        ImageView editBt = view.findViewById(R.id.edit_bt);
        editBt.setVisibility(View.GONE);

        TextView initTv = view.findViewById(R.id.init_tv);
        ImageView fitXyIv = view.findViewById(R.id.fit_xy_img);
        ImageView centerInsideIv = view.findViewById(R.id.center_inside_img);

        // Both null and zero-length arrays count as no image and show the placeholder.
        if (imageBytes != null && imageBytes.length != 0){
            initTv.setVisibility(View.GONE);
            // The pre-step is empty, so unlike createImageView no loading toast appears before
            // decoding.
            runAsync(new Action() {
                @Override
                public void run() {
                }
            }, new Supplier() {
                @Override
                public Object get() {
                    return loadBitmap();
                }

                public Bitmap loadBitmap() {
                    return BitmapUtils.decodeBytes(imageBytes);
                }
            }, new ResultCallback<Bitmap>() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    showToast("加载完成！");
                    if(style.img_scale_type == 0){
                        centerInsideIv.setVisibility(View.VISIBLE);
                        fitXyIv.setVisibility(View.GONE);
                        centerInsideIv.setImageBitmap(bitmap);
                    }else {
                        centerInsideIv.setVisibility(View.GONE);
                        fitXyIv.setVisibility(View.VISIBLE);
                        fitXyIv.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onEmpty() {
                    showToast("发生错误！");
                }

            });
        }else{
            initTv.setVisibility(View.VISIBLE);
        }

        return view;
    }

}
