/*
 * Saves a chat-widget style and builds a preview of it. saveStyle passes three steps to runAsync:
 * a pre-step that shows a loading message, a Supplier that writes the style through
 * DwStyleFiles.updateStyle, and a ResultCallback that hides the message, shows a toast and, on
 * success, asks ChatWidget to redraw the widget. createChatView needs no activity instance. It
 * inflates through the application context, fills the right side of the conversation from the
 * style's plain fields, and fills the left side from its other_ fields.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

public class BaseChatConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Expects the current layout to contain a TextView with id title, so call it after the content
     * view is set; if the view is absent, findViewById returns null and setText fails.
     */
    public void setTitleText(String title){
        TextView txt = findViewById(R.id.title);
        txt.setText(title);
    }

    /**
     * Only a true result from DwStyleFiles.updateStyle redraws the widget for style.widget_id; a
     * false result leaves the widget untouched and shows a failure toast.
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
            			// The Supplier is declared to return Object, so save() is what produces
            			// the Boolean that the ResultCallback<Boolean> below receives.
            			return save();
            		}

            		public Boolean save() {
                                 return DwStyleFiles.updateStyle(style);
            		}
            	}, new ResultCallback<Boolean>() {

            		@Override
            		public void onSuccess(Boolean flag) {
            			// The loading message from the pre-step is hidden here and in onEmpty, so
            			// neither outcome leaves it on screen.
            			hideLoading();
                                       if(flag){
                                           showToast("保存成功！");
                                           // The redraw uses the same widget_id that was just
                                           // written, so it targets the widget whose style
                                           // changed.
                                           ChatWidget.updateChatWidget(BaseChatConfigActivity.this, AppWidgetManager.getInstance(BaseChatConfigActivity.this), style.widget_id);
                                       }else {
                                           showToast("保存失败！");
                                       }
            		}

            		@Override
            		public void onEmpty() {
            			// In the empty outcome there is no true or false to report, so a generic
            			// error toast replaces both the success and the failure message.
            			hideLoading();
            			showToast("发生错误！");
            		}

            	});
    }

    /**
     * Builds a detached preview of the chat layout identified by layoutId, with the edit button
     * hidden.
     */
    public static View createChatView(int layoutId, DwStyle style){
        View view = View.inflate(App.getContext(), layoutId, null);
        ImageView editBt = view.findViewById(R.id.edit_bt);
        editBt.setVisibility(View.GONE);

        TextView LContentTv = view.findViewById(R.id.left_content);
        ImageView LBubbleIv1 = view.findViewById(R.id.left_bubble_body_1);
        ImageView LBubbleIv2 = view.findViewById(R.id.left_bubble_body_2);
        ImageView LBubbleTail = view.findViewById(R.id.left_bubble_tail);
        ImageView LBubbleRound1 = view.findViewById(R.id.left_circle_round_1);
        ImageView LBubbleRound2 = view.findViewById(R.id.left_circle_round_2);
        ImageView LBubbleRound3 = view.findViewById(R.id.left_circle_round_3);
        ImageView LBubbleRound4 = view.findViewById(R.id.left_circle_round_4);
        ImageView LImg = view.findViewById(R.id.left_img);
        TextView LNickTv = view.findViewById(R.id.other_nick_tv);

        TextView RContentTv = view.findViewById(R.id.right_content);
        ImageView RBubbleIv1 = view.findViewById(R.id.right_bubble_body_1);
        ImageView RBubbleIv2 = view.findViewById(R.id.right_bubble_body_2);
        ImageView RBubbleTail = view.findViewById(R.id.right_bubble_tail);
        ImageView RBubbleRound1 = view.findViewById(R.id.right_circle_round_1);
        ImageView RBubbleRound2 = view.findViewById(R.id.right_circle_round_2);
        ImageView RBubbleRound3 = view.findViewById(R.id.right_circle_round_3);
        ImageView RBubbleRound4 = view.findViewById(R.id.right_circle_round_4);
        ImageView RImg = view.findViewById(R.id.right_img);
        TextView RNickTv = view.findViewById(R.id.nick_tv);


        // Missing left-side text settings default to white and 16sp. The defaults are written back
        // into style, so a later saveStyle of the same object stores them. The right side's
        // font_color and font_size get no default and must already be set.
        if (TextUtils.isEmpty(style.other_font_color))
            style.other_font_color = "#ffffff";
        if (style.other_font_size == 0)
            style.other_font_size = 16;
        // A null is_show_nick counts as shown; only an explicit false hides both nicknames.
        if (style.is_show_nick != null && !style.is_show_nick){
            RNickTv.setVisibility(View.GONE);
            LNickTv.setVisibility(View.GONE);
        }
        else{
            RNickTv.setVisibility(View.VISIBLE);
            LNickTv.setVisibility(View.VISIBLE);
        }

        RContentTv.setText(style.content);

        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so
        // font_color, bg_color and other_bg_color must hold color strings such as #ff009688.
        RContentTv.setTextColor(Color.parseColor(style.font_color));
        RContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);
        RBubbleIv1.setBackgroundColor(Color.parseColor(style.bg_color));
        RBubbleIv2.setBackgroundColor(Color.parseColor(style.bg_color));
        // The tail and corner drawables are tinted to bg_color to match the two solid body views;
        // one tinted corner bitmap is shared by all four corner views.
        Bitmap rightBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, style.bg_color);
        RBubbleTail.setImageBitmap(rightBitmap);

        rightBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
        RBubbleRound1.setImageBitmap(rightBitmap);
        RBubbleRound2.setImageBitmap(rightBitmap);
        RBubbleRound3.setImageBitmap(rightBitmap);
        RBubbleRound4.setImageBitmap(rightBitmap);

        // The right nickname comes from the current user, not from the style; with no current
        // user, the layout's own text stays.
        if (App.getCurrentUser() != null){
            RNickTv.setText(App.getCurrentUser().getUserNick());
        }

        // img_size becomes padding in pixels on every side, so a larger value shrinks the avatar
        // inside its view; for example, 10 leaves a 10px border all round.
        RImg.setPadding(style.img_size, style.img_size, style.img_size, style.img_size);
        // Without image bytes, the avatar falls back to the launcher icon; the left side uses the
        // same rule with other_img.
        if (style.img != null)
            RImg.setImageBitmap(BitmapUtils.decodeBytes(style.img));
        else{
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_launcher);
            RImg.setImageBitmap(bitmap);
        }


        // The left side mirrors the right but reads the other_ fields and takes its nickname from
        // other_nick.
        LContentTv.setText(style.other_content);
        LContentTv.setTextColor(Color.parseColor(style.other_font_color));
        LContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.other_font_size);
        LBubbleIv1.setBackgroundColor(Color.parseColor(style.other_bg_color));
        LBubbleIv2.setBackgroundColor(Color.parseColor(style.other_bg_color));
        Bitmap leftBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_tail_teal_400, style.other_bg_color);
        LBubbleTail.setImageBitmap(leftBitmap);

        leftBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.other_bg_color);
        LBubbleRound1.setImageBitmap(leftBitmap);
        LBubbleRound2.setImageBitmap(leftBitmap);
        LBubbleRound3.setImageBitmap(leftBitmap);
        LBubbleRound4.setImageBitmap(leftBitmap);

        LNickTv.setText(style.other_nick);

        LImg.setPadding(style.img_size, style.img_size, style.img_size, style.img_size);
        if (style.other_img != null)
            LImg.setImageBitmap(BitmapUtils.decodeBytes(style.other_img));
        else{
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.mipmap.ic_launcher);
            LImg.setImageBitmap(bitmap);
        }
        return view;
    }

}
