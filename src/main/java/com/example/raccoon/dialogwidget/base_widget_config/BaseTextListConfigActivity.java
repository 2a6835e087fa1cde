/*
 * Shared base for text-list widget configuration screens. saveStyle persists the widget's DwStyle
 * through runAsync and, on success, redraws the widget and notifies its list data. The two static
 * builders inflate a preview holding a ListView of message bubbles. TextListAdapter feeds that
 * list either from the file stored for a widget id or from a JSON string passed in. That JSON is
 * an array of strings, each a serialized DwStyle, and each row is rendered by
 * TextWidget.buildPreviewView.
 */
package com.example.raccoon.dialogwidget.base_widget_config;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.TextListWidget;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BaseTextListConfigActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires a content view with a TextView of id title to be set before this call.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public void saveStyle(final DwStyle style) {
        // The Action shows the indicator and the Supplier does the write. Its Boolean is delivered
        // to onSuccess, which hides the indicator before branching.
        runAsync(new Action() {

            @Override
            public void run() {
                BaseTextListConfigActivity.this.showLoading("正在保存...");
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
                BaseTextListConfigActivity.this.hideLoading();
                if (result) {
                    BaseActivity.showToast("保存成功！");
                    // Redraws the widget and calls notifyDataChanged, so both the widget frame and
                    // its message list reflect the saved style.
                    TextListWidget.updateWidget(BaseTextListConfigActivity.this,
                            AppWidgetManager.getInstance(BaseTextListConfigActivity.this),
                            style.widget_id);
                    TextListWidget.notifyDataChanged(BaseTextListConfigActivity.this,
                            style.widget_id);
                } else {
                    BaseActivity.showToast("保存失败！");
                }
            }

            @Override
            public void onEmpty() {
                BaseTextListConfigActivity.this.hideLoading();
                BaseActivity.showToast("发生错误！");
            }

        });
    }

    /**
     * The list is shown only when a file exists for style.widget_id; the style is used here for
     * nothing but that id.
     */
    public static View createTextListView(int resId, DwStyle style) {
        // 获取视图
        View view = View.inflate(App.getContext(), resId, null);

        // 视图子组件
        ImageView editBt = view.findViewById(R.id.edit_bt);
        TextView nullTv = view.findViewById(R.id.null_tv);
        ListView textListLv = view.findViewById(R.id.text_list_lv);

        editBt.setVisibility(View.GONE); // 隐藏“编辑”按钮

        if (!FileStore.fileExists(style.widget_id)) {
            // 显示提示块
            nullTv.setVisibility(View.VISIBLE);
            textListLv.setVisibility(View.GONE);

        } else {
            // 隐藏点击刷新的提示块
            nullTv.setVisibility(View.GONE);
            textListLv.setVisibility(View.VISIBLE);

            // set TextListLv.
            TextListAdapter textListAdapter = new TextListAdapter(style.widget_id);
            textListLv.setAdapter(textListAdapter);

            // set last item.
            textListLv.setSelection(textListAdapter.getCount() - 1);
        }

        return view;
    }

    /**
     * Builds the preview from in-memory JSON instead of the stored file. Null or empty content
     * shows the hint block and skips parsing.
     */
    public static View createTextListViewWithContent(int resId, String content) {
        // 获取视图
        View view = View.inflate(App.getContext(), resId, null);

        // 视图子组件
        ImageView editBt = view.findViewById(R.id.edit_bt);
        TextView nullTv = view.findViewById(R.id.null_tv);
        ListView textListLv = view.findViewById(R.id.text_list_lv);

        editBt.setVisibility(View.GONE); // 隐藏“编辑”按钮

        if (TextUtils.isEmpty(content)) {
            // 显示提示块
            nullTv.setVisibility(View.VISIBLE);
            textListLv.setVisibility(View.GONE);

        } else {
            // 隐藏点击刷新的提示块
            nullTv.setVisibility(View.GONE);
            textListLv.setVisibility(View.VISIBLE);

            // set TextListLv.
            TextListAdapter textListAdapter = new TextListAdapter(content);
            textListLv.setAdapter(textListAdapter);

            // set last item.
            textListLv.setSelection(textListAdapter.getCount() - 1);
        }

        return view;
    }

    static class TextListAdapter extends BaseAdapter {
        /**
         * Starts empty, so a widget with no stored file gives a zero-count list.
         */
        private List<DwStyle> styles = new ArrayList<DwStyle>();

        public TextListAdapter(int widgetId) {
            if (FileStore.fileExists(widgetId)) {
                String fileText = FileStore.loadText(widgetId);
                // The text is decoded in two stages: first as a List<String>, then each string as
                // its own DwStyle JSON. For example, an array of two style strings yields two
                // styles in file order.
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> json = new Gson().fromJson(fileText, type);
                for (String aJson : json) {
                    DwStyle style = new Gson().fromJson(aJson, DwStyle.class);
                    styles.add(style);
                }
            }
        }

        /**
         * Same two-stage decode as the file constructor, applied to content, which must be a JSON
         * array of strings.
         */
        public TextListAdapter(String content) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> json = new Gson().fromJson(content, type);
            for (String aJson : json) {
                DwStyle style = new Gson().fromJson(aJson, DwStyle.class);
                styles.add(style);
            }
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int i) {
            return styles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // No view recycling here. A fresh preview is built on every call from the style at
            // position i, with View.GONE passed as the third argument.
            return TextWidget.buildPreviewView(viewGroup.getContext(), styles.get(i), View.GONE);
        }
    }
}
