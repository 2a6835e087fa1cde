/*
 * Saves a style for OneWidget, refreshes that widget, and builds a preview bubble holding a main
 * text and, when show_en is set, a second text from one_en_content. Empty texts are replaced with
 * placeholders written into the style before the views are filled. Both texts share font_color and
 * font_size, and the bubble body and corners take bg_color.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.OneWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

public class BaseOneConfigActivity extends BaseActivity {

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
     * Writes style through DwStyleFiles; only a true result redraws the OneWidget for
     * style.widget_id.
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
                                           OneWidget.updateOneWidget(BaseOneConfigActivity.this, AppWidgetManager.getInstance(BaseOneConfigActivity.this), style.widget_id);
                                       }else {
                                           showToast("保存失败！");
                                       }
            		}

            		@Override
            		public void onEmpty() {
            			// The empty outcome hides the loading message too and shows a generic
            			// error toast.
            			hideLoading();
            			showToast("发生错误！");
            		}

            	});
    }

    /**
     * Static, so it inflates through App.getContext(); the edit button is hidden in the preview.
     */
    public static View createOneView(int layoutId, DwStyle style){
        View view = View.inflate(App.getContext(), layoutId, null);
        ImageView editBt = view.findViewById(R.id.edit_bt);
        editBt.setVisibility(View.GONE);

        TextView oneTv = view.findViewById(R.id.one_tv);
        TextView en_oneTv = view.findViewById(R.id.one_en_tv);
        ImageView bubbleIv1 = view.findViewById(R.id.bubble_body_1);
        ImageView bubbleIv2 = view.findViewById(R.id.bubble_body_2);
        ImageView roundIv1 = view.findViewById(R.id.circle_round_1);
        ImageView roundIv2 = view.findViewById(R.id.circle_round_2);
        ImageView roundIv3 = view.findViewById(R.id.circle_round_3);
        ImageView roundIv4 = view.findViewById(R.id.circle_round_4);
        RelativeLayout parentLayout = view.findViewById(R.id.parent_layout);

        // Both placeholders are assigned into style, so a later saveStyle of the same object
        // stores them.
        if (TextUtils.isEmpty(style.content))
            style.content = "（点击此处可刷新）";
        if (TextUtils.isEmpty(style.one_en_content))
            style.one_en_content = "（空）";

        // The second text uses the main text's color and size. When show_en is off, its view is
        // hidden and left unfilled.
        if (style.show_en){
            en_oneTv.setVisibility(View.VISIBLE);
            en_oneTv.setText(style.one_en_content);
            en_oneTv.setTextColor(Color.parseColor(style.font_color));
            en_oneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);
        }else{
            en_oneTv.setVisibility(View.GONE);
        }

        oneTv.setText(style.content);
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so
        // font_color and bg_color must be valid color strings.
        oneTv.setTextColor(Color.parseColor(style.font_color));
        oneTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);
        bubbleIv1.setBackgroundColor(Color.parseColor(style.bg_color));
        bubbleIv2.setBackgroundColor(Color.parseColor(style.bg_color));
        // l_r_val pads left and right and t_b_val pads top and bottom, in pixels; 12 and 6 give
        // padding (12, 6, 12, 6).
        parentLayout.setPadding(style.l_r_val, style.t_b_val, style.l_r_val, style.t_b_val);
        // One bitmap tinted to bg_color is shared by all four corner views.
        Bitmap roundBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
        roundIv1.setImageBitmap(roundBitmap);
        roundIv2.setImageBitmap(roundBitmap);
        roundIv3.setImageBitmap(roundBitmap);
        roundIv4.setImageBitmap(roundBitmap);
        return view;
    }

}
