/*
 * Shows the saved text-widget styles of one app widget as a list the user can reorder and trim,
 * then writes the new list back when OK is pressed. The widget id comes from the launching intent.
 * The adapter loads that widget's stored styles once, and the row buttons change only the
 * adapter's in-memory list. Nothing reaches storage until OK serializes the list in the same
 * format it was read from and closes the screen with result code 23453.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.util.FileStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class OptionTextListDialog extends BaseActivity {

    /**
     * Stays -1 when the intent carries no widget id, and the adapter then starts with an empty
     * list.
     */
    private int appWidgetId = -1;
    private OptionAdapter adapter;
    private static final String TAG = "OptionTextListDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_text_list);
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        ListView listView = findViewById(R.id.option_lv);
        adapter = new OptionAdapter(appWidgetId);
        listView.setAdapter(adapter);
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAsync(new Action() {
                    @Override
                    public void run() {
                        showLoading("保存数据中...");
                    }
                }, new Supplier() {
                    @Override
                    public Object get() {
                        return saveStyles();
                    }

                    // Overwrites the widget's file only when one already exists, so a widget with
                    // no saved file gets none. Either way it returns 1, which is the value
                    // onSuccess receives.
                    public Integer saveStyles() {
                        if (FileStore.fileExists(appWidgetId)) {
                            String json = adapter.toJsonString();
                            FileStore.saveText(json, appWidgetId);
                        }
                        return 1;
                    }
                }, new ResultCallback<Integer>() {

                    @Override
                    public void onSuccess(Integer resultCode) {
                        hideLoading();
                        // Closes with result code 23453 whether or not a file was actually
                        // written.
                        setResult(23453);
                        finish();
                    }

                    @Override
                    public void onEmpty() {
                        hideLoading();
                    }
                });
            }
        });
    }

    class OptionAdapter extends BaseAdapter {

        /**
         * Stays empty when the id is -1, when the file is missing, or when parsing fails before
         * the first entry.
         */
        private List<DwStyle> styles = new ArrayList<>();

        public OptionAdapter(int appWidgetId) {
            if (appWidgetId == -1) {
                return;
            }
            // The file holds a JSON array of strings, and each string is itself a JSON-encoded
            // DwStyle, so decoding takes two passes. Any exception is only printed, and the styles
            // added before it stay in the list. For example, if the third of three strings is
            // malformed, two styles remain.
            if (FileStore.fileExists(appWidgetId)) {
                try {
                    String json = FileStore.loadText(appWidgetId);
                    List<String> jsons = new Gson().fromJson(json, new TypeToken<List<String>>() {
                    }.getType());
                    for (String styleJson : jsons) {
                        DwStyle style = new Gson().fromJson(styleJson, DwStyle.class);
                        styles.add(style);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int i) {
            return styles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, so an item's id changes whenever rows are swapped or
            // deleted.
            return i;
        }

        public List<DwStyle> getStyles() {
            return styles;
        }

        /**
         * Writes the same two-level format the constructor reads: each style becomes a JSON string
         * stored as a string element of the outer array. An empty list gives "[]".
         */
        public String toJsonString() {
            JSONArray jsonElements = new JSONArray();
            for (DwStyle style : getStyles()) {
                jsonElements.put(new Gson().toJson(style));
            }
            return jsonElements.toString();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call instead of reusing the recycled view, so each
            // row's preview is rebuilt from its current style.
            View v = View.inflate(viewGroup.getContext(), R.layout.item_option_text_list, null);
            FrameLayout widgetItemLayout = v.findViewById(R.id.widget_item_layout);
            View previewView = TextWidget.buildPreviewView(viewGroup.getContext(),
                    styles.get(position), 8);
            widgetItemLayout.addView(previewView);
            ImageButton upBtn = v.findViewById(R.id.up_btn);
            // Each listener captures its row's position. After any swap or delete,
            // notifyDataSetChanged rebuilds the rows, so the captured positions match the list
            // again.
            upBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving up swaps the entry with the one before it. With [A, B, C], pressing
                    // up on position 2 gives [A, C, B]. At position 0 it only shows a toast.
                    if (position == 0) {
                        BaseActivity.showToast("已经是第一个了！");
                    } else {
                        Collections.swap(styles, position, position - 1);
                        notifyDataSetChanged();
                    }
                }
            });
            ImageButton downBtn = v.findViewById(R.id.down_btn);
            downBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors moving up: the last position has no entry below it, so it only shows
                    // a toast.
                    if (position == getCount() - 1) {
                        BaseActivity.showToast("已经是一个最后了！");
                    } else {
                        Collections.swap(styles, position, position + 1);
                        notifyDataSetChanged();
                    }
                }
            });
            ImageButton deleteBtn = v.findViewById(R.id.delete_btn);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The removal is immediate but only in memory; it reaches the file only when
                    // OK saves.
                    styles.remove(position);
                    notifyDataSetChanged();
                }
            });
            return v;
        }

    }

}
