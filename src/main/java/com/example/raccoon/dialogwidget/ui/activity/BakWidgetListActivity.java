/*
 * Shows the widget configurations stored in one backup file for a single widget type and restores
 * the one the user taps. onCreate checks the widget id, widget type and file path extras and the
 * file's existence, and closes on any failure. initViews loads the backup through runAsync: each
 * entry of the requested type is decrypted from hex, parsed into a DwStyle, and any extra content
 * is put in widgetData under the index the style takes in the list. PreviewAdapter draws each
 * style with a config screen's view builder. A tap replaces the widget's stored style with the
 * chosen one, writes its extra content and returns result 68.
 */
package com.example.raccoon.dialogwidget.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.DwBak;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity_config.ChatConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ExpressTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.ImageConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.NoteConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.OneConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.RssConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextListConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TextTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.TimeTextConfigActivity;
import com.example.raccoon.dialogwidget.ui.activity_config.WeatherTextActivity;
import com.example.raccoon.dialogwidget.util.BackupExporter;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.HexAesCodec;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BakWidgetListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Backup to read; it is set only after onCreate has confirmed the file exists.
     */
    private File backupFile;
    private PreviewAdapter adapter;
    /**
     * Extra content per previewed style, keyed by its index in the adapter's list: decrypted text
     * for type 4, the raw data text for type 8 and image bytes for type 6. Other types get no
     * entry, so a lookup for them returns null.
     */
    private Map<Integer, Object> widgetData;
    private int widgetId = -1;
    private int widgetType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bak_widget_list);
        widgetId = getIntent().getIntExtra("appWidgetId", -1);
        if (widgetId == -1) {
            finish();
            return;
        }
        widgetType = getIntent().getIntExtra("Widget_Type", -1);
        if (widgetType == -1) {
            finish();
            return;
        }
        String filePath = getIntent().getStringExtra(BakListActivity.EXTRA_FILE_PATH);
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }
        backupFile = new File(filePath);
        if (!backupFile.exists()) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        FrameLayout status_layout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = status_layout.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(layoutParams);
        ImageButton backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        title.setText("备份预览");
        backBtn.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.bak_widget_list);
        listView.setOnItemClickListener(this);

        widgetData = new HashMap<>();

        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载备份文件中...");
            }
        }, new Supplier<List<DwStyle>>() {
            @Override
            public List<DwStyle> get() {
                // The whole backup is imported first; entries of other widget types are read but
                // ignored.
                DwBak bakData = new BackupExporter().importBackup(backupFile);
                List<DwBak.BakBean> beanList = bakData.getBak();

                List<DwStyle> data = new ArrayList<>();
                for (int i = 0, len = beanList.size(); i < len; i++) {
                    // The try wraps each entry on its own, so a bad entry (a decryption error, bad
                    // JSON or a null field) is printed and skipped while the rest still load;
                    // because keys come from data.size(), a skipped entry leaves no gap in the
                    // indices.
                    try {
                        DwBak.BakBean bakBean = beanList.get(i);
                        // widgetType + "" turns the int into its decimal text, so a widget of type
                        // 4 matches only entries whose type string is exactly "4"; a null type
                        // throws and the catch skips that entry.
                        String type = bakBean.getType();
                        if (type.equals(widgetType + "")) { //备份中找到了我需要的备份文件
                            String dw = bakBean.getDw();
                            // The style is stored as encrypted hex text and must be decrypted
                            // before Gson can parse it into a DwStyle.
                            String dec = HexAesCodec.decryptFromHex(dw);
                            DwStyle dwStyle = new Gson().fromJson(dec, DwStyle.class);
                            String msgData = bakBean.getData();
                            // The extra is decoded before the style is added, so an entry whose
                            // data fails to decode is dropped whole. data.size() is the index the
                            // style gets below, the same position the adapter uses. A widget
                            // backed up without its list or feed has no data; it keeps no extra.
                            if (type.equals("4") && msgData != null) {
                                String decode = HexAesCodec.decryptFromHex(msgData);
                                widgetData.put(data.size(), decode);
                            }
                            if (type.equals("8")) {
                                widgetData.put(data.size(), msgData);
                            }
                            if (type.equals("6")) {
                                // Type 6 keeps the image from getImg rather than getData;
                                // PreviewAdapter and the restore step both cast it to byte[].
                                widgetData.put(data.size(), bakBean.getImg());
                            }
                            data.add(dwStyle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }
        }, new ResultCallback<List<DwStyle>>() {
            @Override
            public void onSuccess(List<DwStyle> data) {
                hideLoading();
                // An empty result still installs an adapter, which gives an empty list plus a
                // toast.
                if (data.size() == 0) {
                    showToast("该备份文件不存在该类型微件的配置数据！");
                }
                adapter = new PreviewAdapter(data);
                listView.setAdapter(adapter);
            }

            @Override
            public void onEmpty() {
                // No adapter is set on this path, so the list stays empty and no row can be
                // tapped.
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position is final so the supplier can read it; it indexes both the adapter's list and
        // widgetData.
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("正在还原备份...");
            }
        }, new Supplier<Integer>() {
            @Override
            public Integer get() {
                // Waits 800 ms before the old style is deleted and the new one is written.
                SystemClock.sleep(800);
                //删除历史数据
                DwStyleFiles.deleteStyle(widgetId);
                //将备份文件存起来
                DwStyle dwStyle = (DwStyle) adapter.getItem(position);
                // The backup may come from another widget instance, so its id is replaced with the
                // current one before saving; this also changes the DwStyle held in the adapter's
                // list, and every file write below uses this id.
                dwStyle.widget_id = widgetId;
                DwStyleFiles.saveStyle(dwStyle);

                if (dwStyle.widget_type == 4 && widgetData.get(position) != null) {
                    // position indexes widgetData directly, which works because its keys were
                    // assigned as list indices during loading. Without data only the style is
                    // restored.
                    FileStore.saveText(widgetData.get(position).toString(), dwStyle.widget_id);
                }
                if (dwStyle.widget_type == 8 && widgetData.get(position) != null) {
                    FileStore.saveText(widgetData.get(position).toString(), dwStyle.widget_id);
                }
                // For type 6 the bytes are decoded to a Bitmap and saved under the widget id; with
                // no image bytes only the style is restored.
                if (dwStyle.widget_type == 6) {
                    byte[] imageBytes = (byte[]) widgetData.get(position);
                    if (imageBytes != null) {
                        Bitmap bitmap = BitmapUtils.decodeBytes(imageBytes);
                        FileStore.saveBitmap(bitmap, dwStyle.widget_id);
                    }
                }
                // The value is not read; onSuccess only needs a result before it closes with 68.
                return 1;
            }
        }, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                hideLoading();
                showToast("还原成功！");
                // BakListActivity closes as well when it receives 68 from this screen.
                setResult(68);
                finish();
            }

            @Override
            public void onEmpty() {
                hideLoading();
            }
        });
    }

    class PreviewAdapter extends BaseAdapter {
        /**
         * The same list the loader built, so index i here matches key i in widgetData.
         */
        List<DwStyle> styles;

        public PreviewAdapter(List<DwStyle> styles) {
            this.styles = styles;
        }

        @Override
        public int getCount() {
            return styles.size();
        }

        @Override
        public Object getItem(int position) {
            return styles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh with the application context and holds one preview; a
            // type not handled in the switch leaves the preview area empty.
            View root = View.inflate(App.getContext(), R.layout.item_preview_widget_layout, null);
            FrameLayout previewLayout = root.findViewById(R.id.widget_preview_layout);
            previewLayout.removeAllViews();

            DwStyle dwStyle = styles.get(position);
            switch (dwStyle.widget_type) {
                case 0:
                    previewLayout.addView(TextTextConfigActivity.createTextView(R.layout.appwidget_text, dwStyle));
                    break;
                case 1:
                    previewLayout.addView(TimeTextConfigActivity.createTextView(R.layout.appwidget_text, dwStyle));
                    break;
                case 2:
                    previewLayout.addView(WeatherTextActivity.createTextView(R.layout.appwidget_text, dwStyle));
                    break;
                case 3:
                    previewLayout.addView(ExpressTextConfigActivity.createTextView(R.layout.appwidget_text, dwStyle));
                    break;
                case 6:
                    // Uses the image bytes from the backup for this index, not an image already
                    // saved on the device; null when the entry had none.
                    previewLayout.addView(ImageConfigActivity.createImageViewFromBytes(R.layout.appwidget_image, dwStyle, (byte[])
                            widgetData.get(position)));
                    break;
                case 7:
                    previewLayout.addView(NoteConfigActivity.createNoteView(R.layout.appwidget_note, dwStyle));
                    break;
                case 9:
                    previewLayout.addView(OneConfigActivity.createOneView(R.layout.appwidget_one, dwStyle));
                    break;
                case 4:
                    // Null data shows the empty-list hint.
                    String data_text = (String) widgetData.get(position);
                    View preview = TextListConfigActivity.createTextListViewWithContent(R.layout.appwidget_text_list, data_text);
                    ListView text_list = preview.findViewById(R.id.text_list_lv);
                    // The inner list is made non-interactive, so it only shows the backed-up
                    // items.
                    text_list.setFocusable(false);
                    text_list.setClickable(false);
                    text_list.setPressed(false);
                    text_list.setEnabled(false);
                    previewLayout.addView(preview);
                    break;
                case 5:
                    previewLayout.addView(ChatConfigActivity.createChatView(R.layout.appwidget_chat, dwStyle));
                    break;
                case 8:
                    String dataRss = (String) widgetData.get(position);
                    // Unlike the type 4 builder, this one also receives the style, along with the
                    // raw stored data text for this index.
                    View rssPreview = RssConfigActivity.createRssViewWithContent(R.layout.appwidget_rss, dwStyle, dataRss);
                    ListView rss_list = rssPreview.findViewById(R.id.rss_list_lv);
                    rss_list.setFocusable(false);
                    rss_list.setClickable(false);
                    rss_list.setPressed(false);
                    rss_list.setEnabled(false);
                    previewLayout.addView(rssPreview);
                    break;

            }
            return root;
        }
    }
}
