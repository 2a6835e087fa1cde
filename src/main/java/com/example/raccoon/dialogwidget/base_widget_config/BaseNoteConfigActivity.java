/*
 * Saves a note-widget style and refreshes the note widget, and builds a preview of a single note
 * bubble from a DwStyle. createNoteView first fills defaults into the style. It then uses the
 * style's gravity to choose which of three text views (left, center, right) carries the note.
 * Last, it applies the text, color, size, padding and bubble color to the chosen view and to the
 * bubble pieces.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.NoteWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;

public class BaseNoteConfigActivity extends BaseActivity {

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
     * Writes style through DwStyleFiles; only a true result redraws the note widget, and every
     * outcome hides the loading message first.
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
                                           // Redraws only the note widget whose id was just saved.
                                           NoteWidget.updateNoteWidget(BaseNoteConfigActivity.this, AppWidgetManager.getInstance(BaseNoteConfigActivity.this), style.widget_id);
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
     * Static, so it inflates through App.getContext(); the edit button is hidden in the preview.
     */
    public static View createNoteView(int layoutId, DwStyle style){
        View convertView = View.inflate(App.getContext(), layoutId, null);
        ImageView editBt = convertView.findViewById(R.id.edit_bt);
        editBt.setVisibility(View.GONE);

        TextView contentTv = convertView.findViewById(R.id.center_note_tv);
        TextView lContentTv = convertView.findViewById(R.id.left_note_tv);
        TextView rContentTv = convertView.findViewById(R.id.right_note_tv);
        ImageView bubbleIv1 = convertView.findViewById(R.id.bubble_body_1);
        ImageView bubbleIv2 = convertView.findViewById(R.id.bubble_body_2);
        ImageView roundIv1 = convertView.findViewById(R.id.circle_round_1);
        ImageView roundIv2 = convertView.findViewById(R.id.circle_round_2);
        ImageView roundIv3 = convertView.findViewById(R.id.circle_round_3);
        ImageView roundIv4 = convertView.findViewById(R.id.circle_round_4);
        RelativeLayout parentLayout = convertView.findViewById(R.id.parent_layout);

        // An empty note is replaced by placeholder text written back into style, so saving the
        // same object later stores that text; the gravity defaults below are written back the same
        // way.
        if (TextUtils.isEmpty(style.content))
            style.content = "（未记录便签）";
        // unset or vertical-only gravity falls back to centered text
        if (style.gravity == 0 || style.gravity == Gravity.CENTER_VERTICAL)
            style.gravity = Gravity.CENTER;

        // any other gravity keeps the center text view without touching visibility
        TextView finalTv = contentTv;
        // Matches exact values only: Gravity.LEFT (3), CENTER (17) and RIGHT (5). A combined value
        // such as LEFT|TOP (51) takes no case. For example, a gravity of 16 was rewritten to 17
        // above, so the center view shows and both side views are hidden.
        switch (style.gravity){
            case Gravity.LEFT:
                finalTv = lContentTv;
                contentTv.setVisibility(View.GONE);
                lContentTv.setVisibility(View.VISIBLE);
                rContentTv.setVisibility(View.GONE);
                break;
            case Gravity.CENTER:
                finalTv = contentTv;
                contentTv.setVisibility(View.VISIBLE);
                lContentTv.setVisibility(View.GONE);
                rContentTv.setVisibility(View.GONE);
                break;
            case Gravity.RIGHT:
                finalTv = rContentTv;
                contentTv.setVisibility(View.GONE);
                lContentTv.setVisibility(View.GONE);
                rContentTv.setVisibility(View.VISIBLE);
                break;
        }
        // Only the chosen view receives text, gravity, color and size; the hidden views keep their
        // layout values.
        finalTv.setText(style.content);
        finalTv.setGravity(style.gravity);
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so
        // font_color and bg_color must hold valid color strings.
        finalTv.setTextColor(Color.parseColor(style.font_color));
        finalTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);

        // l_r_val pads left and right and t_b_val pads top and bottom, in pixels; for example, 20
        // and 8 give padding (20, 8, 20, 8).
        parentLayout.setPadding(style.l_r_val, style.t_b_val, style.l_r_val, style.t_b_val);
        bubbleIv1.setBackgroundColor(Color.parseColor(style.bg_color));
        bubbleIv2.setBackgroundColor(Color.parseColor(style.bg_color));
        // One bitmap tinted to bg_color is shared by the four corner views, so the corners match
        // the two body views.
        Bitmap roundBitmap = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
        roundIv1.setImageBitmap(roundBitmap);
        roundIv2.setImageBitmap(roundBitmap);
        roundIv3.setImageBitmap(roundBitmap);
        roundIv4.setImageBitmap(roundBitmap);
        return convertView;
    }

}
