/*
 * Shared base for RSS widget configuration screens. saveStyle writes an edited DwStyle through
 * runAsync, and after a successful write it redraws the widget and notifies the widget's list
 * data. The static builders inflate a detached preview of the widget and fill it from the style.
 * createRssView reads the feed stored under the widget id, while createRssViewWithContent takes
 * the feed JSON directly. Both hand the feed to RssAdapter, which parses it as RssData and renders
 * one bubble row per item in the style's colors and font size. Both builders write a placeholder
 * title into the passed style when its rss_title is empty, so callers see that change.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.RssWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;

import java.util.ArrayList;
import java.util.List;

public class BaseRssConfigActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs a content view that holds a TextView with id title, already set before this call,
     * because findViewById returns null otherwise and setText would throw.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void saveStyle(final DwStyle style) {
        // The three callbacks go to runAsync in this order. The Action shows the saving indicator,
        // and the Supplier does the write through DwStyleFiles.updateStyle. The ResultCallback
        // receives that Boolean and hides the indicator on both of its paths, so the indicator is
        // not left on screen.
        runAsync(new Action() {

            @Override
            public void run() {
                BaseRssConfigActivity.this.showLoading("正在保存...");
            }
        }, new Supplier() {

            @Override
            public Object get() {
                return save();
            }

            // Typed wrapper so get() can hand the Boolean result back as an Object.
            public Boolean save() {
                return DwStyleFiles.updateStyle(style);
            }

        }, new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                BaseRssConfigActivity.this.hideLoading();
                if (result) {
                    BaseActivity.showToast("保存成功！");
                    // The widget is redrawn and its list data notified only after a successful
                    // write, so the home-screen widget picks up the saved style. After a failed
                    // write the widget keeps its old look.
                    RssWidget.updateWidget(BaseRssConfigActivity.this,
                            AppWidgetManager.getInstance(BaseRssConfigActivity.this),
                            style.widget_id);
                    RssWidget.notifyDataChanged(BaseRssConfigActivity.this,
                            style.widget_id);
                } else {
                    BaseActivity.showToast("保存失败！");
                }
            }

            @Override
            public void onEmpty() {
                BaseRssConfigActivity.this.hideLoading();
                BaseActivity.showToast("发生错误！");
            }

        });
    }

    /**
     * Inflates layout resId with the application context and no parent, so the returned view is
     * detached and the caller must attach it. The list is shown only when a file is stored for
     * style.widget_id; otherwise the hint text takes its place.
     */
    public static View createRssView(int resId, DwStyle style) {
        // 获取视图
        View view = View.inflate(App.getContext(), resId, null);

        // 视图子组件
        ImageView editBt = view.findViewById(R.id.edit_bt);
        TextView rssTitleTv = view.findViewById(R.id.rss_title_tv);
        TextView nullTv = view.findViewById(R.id.null_tv);
        ListView rssListLv = view.findViewById(R.id.rss_list_lv);
        ImageView bubbleBody1 = view.findViewById(R.id.bubble_body_1);
        ImageView bubbleBody2 = view.findViewById(R.id.bubble_body_2);
        ImageView circleRound1 = view.findViewById(R.id.circle_round_1);
        ImageView circleRound2 = view.findViewById(R.id.circle_round_2);
        ImageView circleRound3 = view.findViewById(R.id.circle_round_3);
        ImageView circleRound4 = view.findViewById(R.id.circle_round_4);

        editBt.setVisibility(View.GONE); // 隐藏“编辑”按钮
        // Writes the placeholder straight into the caller's style object, so the change outlives
        // this call and is what the title view shows.
        if (TextUtils.isEmpty(style.rss_title)) {
            style.rss_title = "（点击此处可刷新）";
        }

        // Because of the placeholder set above, the stored-file check is what picks the branch
        // here. When no file exists, the hint block is shown and none of the styling below is
        // applied.
        if (TextUtils.isEmpty(style.rss_title) || !FileStore.fileExists(style.widget_id)) {
            // 显示提示块
            nullTv.setVisibility(View.VISIBLE);
            rssListLv.setVisibility(View.GONE);

        } else {
            // 隐藏点击刷新的提示块
            nullTv.setVisibility(View.GONE);
            rssListLv.setVisibility(View.VISIBLE);

            // 设置 RSS 标题
            rssTitleTv.setText(style.rss_title);
            // font_color and bg_color must be strings that Color.parseColor accepts, such as
            // #RRGGBB or #AARRGGBB, or it throws IllegalArgumentException. font_size is applied in
            // scaled pixels.
            rssTitleTv.setTextColor(Color.parseColor(style.font_color));
            rssTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);

            // 设置气泡
            bubbleBody1.setBackgroundColor(Color.parseColor(style.bg_color));
            bubbleBody2.setBackgroundColor(Color.parseColor(style.bg_color));

            // 设置圆角
            Bitmap circleRound = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
            circleRound1.setImageBitmap(circleRound);
            circleRound2.setImageBitmap(circleRound);
            circleRound3.setImageBitmap(circleRound);
            circleRound4.setImageBitmap(circleRound);

            // set RssListLv.
            rssListLv.setAdapter(new RssAdapter(style));
        }

        return view;
    }

    /**
     * Same preview as createRssView, but the feed JSON comes from content instead of the stored
     * file, so it can show data that has not been saved. Null or empty content shows the hint
     * block.
     */
    public static View createRssViewWithContent(int resId, DwStyle style, String content) {
        // 获取视图
        View view = View.inflate(App.getContext(), resId, null);

        // 视图子组件
        ImageView editBt = view.findViewById(R.id.edit_bt);
        TextView rssTitleTv = view.findViewById(R.id.rss_title_tv);
        TextView nullTv = view.findViewById(R.id.null_tv);
        ListView rssListLv = view.findViewById(R.id.rss_list_lv);
        ImageView bubbleBody1 = view.findViewById(R.id.bubble_body_1);
        ImageView bubbleBody2 = view.findViewById(R.id.bubble_body_2);
        ImageView circleRound1 = view.findViewById(R.id.circle_round_1);
        ImageView circleRound2 = view.findViewById(R.id.circle_round_2);
        ImageView circleRound3 = view.findViewById(R.id.circle_round_3);
        ImageView circleRound4 = view.findViewById(R.id.circle_round_4);

        editBt.setVisibility(View.GONE); // 隐藏“编辑”按钮
        if (TextUtils.isEmpty(style.rss_title)) {
            style.rss_title = "（点击此处可刷新）";
        }

        if (TextUtils.isEmpty(style.rss_title) || TextUtils.isEmpty(content)) {
            // 显示提示块
            nullTv.setVisibility(View.VISIBLE);
            rssListLv.setVisibility(View.GONE);

        } else {
            // 隐藏点击刷新的提示块
            nullTv.setVisibility(View.GONE);
            rssListLv.setVisibility(View.VISIBLE);

            // 设置 RSS 标题
            rssTitleTv.setText(style.rss_title);
            rssTitleTv.setTextColor(Color.parseColor(style.font_color));
            rssTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);

            // 设置气泡
            bubbleBody1.setBackgroundColor(Color.parseColor(style.bg_color));
            bubbleBody2.setBackgroundColor(Color.parseColor(style.bg_color));

            // 设置圆角
            Bitmap circleRound = BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color);
            circleRound1.setImageBitmap(circleRound);
            circleRound2.setImageBitmap(circleRound);
            circleRound3.setImageBitmap(circleRound);
            circleRound4.setImageBitmap(circleRound);

            // set RssListLv.
            rssListLv.setAdapter(new RssAdapter(style, content));
        }

        return view;
    }

    /**
     * Backs the preview ListView. It keeps the style used to color every row and the parsed feed
     * items. items starts as an empty list, so getCount returns 0 when nothing is loaded.
     */
    static class RssAdapter extends BaseAdapter {

        private DwStyle style;

        private List<RssData.Item> items = new ArrayList<RssData.Item>();

        public RssAdapter(DwStyle style) {
            this.style = style;

            // Parses the stored text as RssData with Gson. If the file is missing or parses to
            // null, items stays the empty list.
            if (FileStore.fileExists(style.widget_id)) {
                String fileText = FileStore.loadText(style.widget_id);
                RssData rssData = new Gson().fromJson(fileText, RssData.class);
                if (rssData != null) {
                    items = rssData.getItemList();
                }
            }
        }

        public RssAdapter(DwStyle style, String content) {
            this.style = style;

            // Gson returns null for null or empty content, which leaves items empty. Malformed
            // JSON makes fromJson throw instead.
            RssData rssData = new Gson().fromJson(content, RssData.class);
            if (rssData != null) {
                items = rssData.getItemList();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // init. widgetHolder.
            RssViewHolder widgetHolder;
            // Holder pattern. A new row is inflated from appwidget_rss_item and its child views
            // are cached in the tag; a recycled row reuses that tag. Every property below is
            // therefore set again for each position, because a reused view may still show another
            // item's values.
            if (view == null) {
                // return a new view.
                widgetHolder = new RssViewHolder();
                view = View.inflate(viewGroup.getContext(), R.layout.appwidget_rss_item, null);
                widgetHolder.bubbleBody1 = view.findViewById(R.id.bubble_body_1);
                widgetHolder.bubbleBody2 = view.findViewById(R.id.bubble_body_2);
                widgetHolder.circleRound1 = view.findViewById(R.id.circle_round_1);
                widgetHolder.circleRound2 = view.findViewById(R.id.circle_round_2);
                widgetHolder.circleRound3 = view.findViewById(R.id.circle_round_3);
                widgetHolder.circleRound4 = view.findViewById(R.id.circle_round_4);
                widgetHolder.titleView = view.findViewById(R.id.rss_title_tv);
                widgetHolder.urlView = view.findViewById(R.id.rss_url_tv);

                view.setTag(widgetHolder);
            } else {
                // reuse view.
                widgetHolder = (RssViewHolder) view.getTag();
            }

            // set listView item attributes.
            RssData.Item item = items.get(i);

            // 气泡背景
            widgetHolder.bubbleBody1.setBackgroundColor(Color.parseColor(style.bg_color));
            widgetHolder.bubbleBody2.setBackgroundColor(Color.parseColor(style.bg_color));

            // 圆角
            widgetHolder.circleRound1.setImageBitmap(
                BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color));
            widgetHolder.circleRound2.setImageBitmap(
                BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color));
            widgetHolder.circleRound3.setImageBitmap(
                BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color));
            widgetHolder.circleRound4.setImageBitmap(
                BitmapUtils.getTintedBitmap(R.drawable.bubble_round_teal_400, style.bg_color));

            // 标题
            widgetHolder.titleView.setText(item.getTitle());
            widgetHolder.titleView.setTextColor(Color.parseColor(style.font_color));
            widgetHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.font_size);

            // 链接
            widgetHolder.urlView.setText(item.getLink());

            // return the done view.
            return view;
        }

        /**
         * Caches a row's child views, so findViewById runs only when the row is first inflated.
         */
        class RssViewHolder {
            ImageView bubbleBody1;
            ImageView bubbleBody2;
            ImageView circleRound1;
            ImageView circleRound2;
            ImageView circleRound3;
            ImageView circleRound4;
            TextView titleView;
            TextView urlView;
        }
    }
}
