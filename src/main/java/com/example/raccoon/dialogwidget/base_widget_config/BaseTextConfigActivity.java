/*
 * Shared base for single-text widget configuration screens. saveStyle writes an edited DwStyle
 * through runAsync and redraws the widget when the write succeeds. createTextView inflates a
 * detached preview of one chat-style bubble from the style. It picks the left or right half of the
 * layout from style.direction and fills that half's text, bubble colors, tinted tail and corners,
 * image padding and icon.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

public class BaseTextConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a content view with a TextView of id title to be set first; otherwise the lookup
     * returns null and setText throws.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void saveStyle(final DwStyle style) {
        // The Action shows the saving indicator and the Supplier returns the Boolean from
        // DwStyleFiles.updateStyle. The callback hides the indicator on every path before
        // reporting.
        runAsync(new Action() {

            @Override
            public void run() {
                BaseTextConfigActivity.this.showLoading("正在保存...");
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
            public void onSuccess(Boolean result) {
                BaseTextConfigActivity.this.hideLoading();
                if (result) {
                    BaseActivity.showToast("保存成功！");
                    // Only a redraw is requested here; no list data notification follows.
                    TextWidget.updateWidget(BaseTextConfigActivity.this,
                            AppWidgetManager.getInstance(BaseTextConfigActivity.this),
                            style.widget_id);
                } else {
                    BaseActivity.showToast("保存失败！");
                }
            }

            @Override
            public void onEmpty() {
                BaseTextConfigActivity.this.hideLoading();
                BaseActivity.showToast("发生错误！");
            }

        });
    }

    /**
     * Inflates layout resId with the application context and no parent. The layout must contain
     * edit_bt, parent_layout, left_layout, right_layout and both the left_ and right_ view sets,
     * since every lookup below is used without a null check.
     */
    public static View createTextView(int resId, DwStyle style) {
        // 获取视图
        View view = View.inflate(App.getContext(), resId, null);

        // 视图子组件
        ImageView editBt = view.findViewById(R.id.edit_bt);
        RelativeLayout parentLayout = view.findViewById(R.id.parent_layout);
        RelativeLayout leftLayout = view.findViewById(R.id.left_layout);
        RelativeLayout rightLayout = view.findViewById(R.id.right_layout);

        int contentId;
        int bubbleBody1Id;
        int bubbleBody2Id;
        int bubbleTailId;
        int circleRound1Id;
        int circleRound2Id;
        int circleRound3Id;
        int circleRound4Id;
        int imgId;
        // Only direction 1 selects the right side; 0 or any other value falls to the left side.
        // The ids chosen here drive every lookup after this block.
        if (style.direction == 1) {
            // 只显示右布局
            contentId = R.id.right_content;
            bubbleBody1Id = R.id.right_bubble_body_1;
            bubbleBody2Id = R.id.right_bubble_body_2;
            bubbleTailId = R.id.right_bubble_tail;
            circleRound1Id = R.id.right_circle_round_1;
            circleRound2Id = R.id.right_circle_round_2;
            circleRound3Id = R.id.right_circle_round_3;
            circleRound4Id = R.id.right_circle_round_4;
            imgId = R.id.right_img;

            leftLayout.setVisibility(View.GONE);
            rightLayout.setVisibility(View.VISIBLE);

        } else {
            // 只显示左布局
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.GONE);

            contentId = R.id.left_content;
            bubbleBody1Id = R.id.left_bubble_body_1;
            bubbleBody2Id = R.id.left_bubble_body_2;
            bubbleTailId = R.id.left_bubble_tail;
            circleRound1Id = R.id.left_circle_round_1;
            circleRound2Id = R.id.left_circle_round_2;
            circleRound3Id = R.id.left_circle_round_3;
            circleRound4Id = R.id.left_circle_round_4;
            imgId = R.id.left_img;
        }

        TextView textView = view.findViewById(contentId);
        ImageView bubbleBody1 = view.findViewById(bubbleBody1Id);
        ImageView bubbleBody2 = view.findViewById(bubbleBody2Id);
        ImageView bubbleTail = view.findViewById(bubbleTailId);
        ImageView circleRound1 = view.findViewById(circleRound1Id);
        ImageView circleRound2 = view.findViewById(circleRound2Id);
        ImageView circleRound3 = view.findViewById(circleRound3Id);
        ImageView circleRound4 = view.findViewById(circleRound4Id);
        ImageView imgView = view.findViewById(imgId);

        // 隐藏“编辑”按钮
        editBt.setVisibility(View.GONE);

        // 设置对齐方式
        parentLayout.setGravity(style.gravity);

        // 设置文字
        textView.setText(style.content);
        // font_color and bg_color must parse with Color.parseColor, or it throws
        // IllegalArgumentException. font_size is in scaled pixels.
        textView.setTextColor(Color.parseColor(style.font_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);

        // 装饰气泡
        bubbleBody1.setBackgroundColor(Color.parseColor(style.bg_color));
        bubbleBody2.setBackgroundColor(Color.parseColor(style.bg_color));
        // The tail and corners are tinted from teal drawables to bg_color so they match the bubble
        // body. A single corner bitmap is shared by all four views.
        bubbleTail.setImageBitmap(BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, style.bg_color));

        // 装饰圆角
        Bitmap circleRound = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
        circleRound1.setImageBitmap(circleRound);
        circleRound2.setImageBitmap(circleRound);
        circleRound3.setImageBitmap(circleRound);
        circleRound4.setImageBitmap(circleRound);

        // 图片
        imgView.setPadding(style.img_size, style.img_size, style.img_size, style.img_size);

        // 加载图标
        if (style.img != null) {
            imgView.setImageBitmap(BitmapUtils.decodeBytes(style.img));
        } else {
            imgView.setImageBitmap(BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_launcher));
        }

        return view;
    }
}
