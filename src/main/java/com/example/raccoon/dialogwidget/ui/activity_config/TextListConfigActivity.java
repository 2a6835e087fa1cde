/*
 * Runs the editor screen for a multi-sentence widget, where the user builds one new list entry and
 * appends it to the widget's stored list. loadData reads the widget's DwStyle by the "appWidgetId"
 * intent extra through runAsync, draws the whole widget in previewLayout and the pending entry in
 * itemLayout. Every control writes into the shared editStyle and then rebuilds the itemLayout
 * preview. The add button stores editStyle in the widget's list file and redraws the widget from
 * style. The handlers that read style dereference it, so they need a finished load first.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseTextListConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.ui.dialog.OptionTextListDialog;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.List;

/**
 * One instance is registered as the listener for every button, the bubble color grid, both seek
 * bars and the position radio group, so each callback tells its sources apart by view id.
 */
public class TextListConfigActivity extends BaseTextListConfigActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "TextListConfigActivity";

    /**
     * Style of the bound widget, set by loadData; it stays null until the first load succeeds and
     * is replaced on every reload.
     */
    private DwStyle style;

    private FrameLayout previewLayout;
    private FrameLayout itemLayout;
    private TextView fontSizeValue;
    private TextView headSizeValue;
    private GridView bubbleColorGrid;
    private SeekBar fontSizeSeekBar;
    private SeekBar headSizeSeekBar;
    private BubbleColorAdapter colorAdapter;
    private RadioGroup positionGroup;
    /**
     * Pending entry edited by the controls; it is rebuilt from scratch after each successful add.
     */
    private DwStyle editStyle;
    /**
     * Layout handed to createTextListView whenever the whole-widget preview is redrawn.
     */
    private final int layoutRes = R.layout.appwidget_text_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_list_config);

        initViews();

    }

    private void initViews() {
        setTitleText("多句微件编辑");

        // 动态设置状态栏高度
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams params = statusLayout.getLayoutParams();
        params.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(params);

        previewLayout = findViewById(R.id.widget_preview_layout);
        itemLayout = findViewById(R.id.widget_item_layout);

        fontSizeValue = findViewById(R.id.font_size_value_tv);
        headSizeValue = findViewById(R.id.head_size_value_tv);
        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        colorAdapter = new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(colorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        headSizeSeekBar = findViewById(R.id.head_size_sb);
        headSizeSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.config_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.font_color_btn).setOnClickListener(this);
        findViewById(R.id.font_content_btn).setOnClickListener(this);
        findViewById(R.id.choose_btn).setOnClickListener(this);
        findViewById(R.id.bubble_color_btn).setOnClickListener(this);
        findViewById(R.id.option_btn).setOnClickListener(this);
        findViewById(R.id.add_item_btn).setOnClickListener(this);

        positionGroup = findViewById(R.id.position_rg);
        positionGroup.setOnCheckedChangeListener(this);

        // editStyle is created before loadData is called, because onSuccess already builds the
        // item preview from it.
        editStyle = new DwStyle(-1, 0);
        editStyle.content = "\t\t\t";

        loadData();
    }

    /**
     * Hands three callbacks to runAsync: an Action that shows the loading message, a Supplier that
     * loads the style, and a ResultCallback that installs it. It is also called again when request
     * 123 returns result code 68, so both previews and the controls are refreshed from the stored
     * data.
     */
    private void loadData() {
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据...");
            }
        }, new Supplier<DwStyle>() {
            @Override
            public DwStyle get() {
                // An absent extra becomes -1, and the Supplier then returns null instead of
                // reading any file.
                int appWidgetId = getIntent().getIntExtra("appWidgetId", -1);
                if (appWidgetId != -1) {
                    return DwStyleFiles.loadStyle(appWidgetId);
                }

                return null;
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle ds) {
                // Only this success path sets style, so the controls and the widget preview always
                // reflect the same loaded object.
                style = ds;

                previewLayout.removeAllViews();
                previewLayout.addView(createTextListView(layoutRes, style));

                itemLayout.removeAllViews();
                // The item preview is built from editStyle, not style, so it shows the entry under
                // construction rather than the saved widget.
                itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));

                refreshControls();

                hideLoading();
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }

    /**
     * Moves the seek bars and radio group to the loaded widget's values; the resulting listener
     * calls refresh the size labels and, through onCheckedChanged, set editStyle.direction.
     */
    private void refreshControls() {
        // Font size maps to progress by subtracting 10; for example, font_size 14 gives progress
        // 4, and onProgressChanged then shows "14sp".
        fontSizeSeekBar.setProgress(style.font_size - 10);
        // The avatar bar runs inverted: img_size 10 gives progress 8, and onStopTrackingTouch
        // turns progress 8 back into 18 - 8 = 10.
        headSizeSeekBar.setProgress(18 - style.img_size);
        // Any direction other than 0 or 1 leaves the radio group as it was.
        if (style.direction == 0) {
            positionGroup.check(R.id.position_left_rb);
        }else if (style.direction ==1){
            positionGroup.check(R.id.position_right_rb);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                // Labels follow every progress change, including programmatic setProgress calls,
                // but editStyle changes only when a drag ends.
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress() + 10));
                break;
            case R.id.head_size_sb:
                // This label adds 32 to the raw progress, so progress 8 reads "40dp" while
                // img_size becomes 10.
                headSizeValue.setText(String.format("%ddp", seekBar.getProgress() + 32));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                break;
            case R.id.head_size_sb:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                editStyle.font_size = seekBar.getProgress() + 10;
                break;
            case R.id.head_size_sb:
                editStyle.img_size = 18 - seekBar.getProgress();
                break;
        }

        itemLayout.removeAllViews();
        itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_btn:
                // The config, font color and bubble color buttons act only while
                // isSwipeBackEnabled() returns true; otherwise the click is ignored.
                if (!isSwipeBackEnabled()) break;
                Intent intent = new Intent(this, BakListActivity.class);
                intent.putExtra("appWidgetId", style.widget_id);
                intent.putExtra("Widget_Type", style.widget_type);
                // Request code 123 is shared with the gallery launch, so onActivityResult
                // separates the two by result code alone.
                startActivityForResult(intent, 123);
                break;
            case R.id.save_btn:
                // Saves the loaded widget style, not the pending entry.
                saveStyle(style);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.font_color_btn:
                if (!isSwipeBackEnabled()) break;

                final CustomDialogBuilder dialog = new CustomDialogBuilder(this, "设置字体颜色", null, R.layout.dialog_edit_layout);
                dialog.setupCopyButton();

                final EditText fontColorEt = dialog.getCustomView().findViewById(R.id.content_et);
                fontColorEt.setHint("请输入颜色代码（#ffffff）");
                // The font color dialog starts from the widget's font_color, while the bubble
                // color dialog below starts from editStyle.bg_color.
                fontColorEt.setText(style.font_color);

                // The buttons are told apart by their label text; "清空" only clears the field and
                // "MD颜色库" opens the color library, and neither closes the dialog.
                dialog.showWithButtons("确认", "清空", "MD颜色库");
                dialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String title, View view) {
                        EditText fontColorEt = view.findViewById(R.id.content_et);
                        if (title.equals("MD颜色库")) {
                            startActivity(new Intent(TextListConfigActivity.this, MdColorActivity.class));
                        } else if (title.equals("清空")) {
                            fontColorEt.setText("");
                        } else if (title.equals("确认")) {
                            String color = fontColorEt.getText().toString();
                            if (color.isEmpty()) {
                                showToast("未输入颜色值！");
                            } else {
                                try {
                                    // Color.parseColor throws on text it can't read, so the value
                                    // is stored and the dialog closed only for a color it accepts;
                                    // otherwise a toast appears and the dialog stays open.
                                    Color.parseColor(color);
                                    editStyle.font_color = color;
                                    dialog.dismiss();
                                    itemLayout.removeAllViews();
                                    itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.font_content_btn:
                // Empty content keeps the dialog open with a toast; any button other than "确认"
                // just dismisses it.
                final CustomDialogBuilder contentDialog = new CustomDialogBuilder(this, "设置气泡内容", null, R.layout.dialog_edit_layout);
                contentDialog.showWithButtons("确认", "取消", null);
                contentDialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String title, View view) {
                        if (title.equals("确认")) {
                            EditText contentEt = view.findViewById(R.id.content_et);
                            String content = contentEt.getText().toString();
                            if (content.isEmpty())
                                showToast("未输入内容！");
                            else {
                                editStyle.content = content;
                                itemLayout.removeAllViews();
                                itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.choose_btn:
                // The gallery result comes back under request 123 with result code 3, and
                // onActivityResult stores it as the entry's image.
                Intent galleryIntent = new Intent(App.getContext(), FolderActivity.class);
                startActivityForResult(galleryIntent, 123);

                break;

            case R.id.bubble_color_btn:
                if (!isSwipeBackEnabled()) break;

                final CustomDialogBuilder bubbleColorDialog = new CustomDialogBuilder(this, "设置气泡颜色", null, R.layout.dialog_edit_layout);

                final EditText bubbleColorEt = bubbleColorDialog.getCustomView().findViewById(R.id.content_et);
                // The field is filled before showWithButtons so the dialog opens with the current
                // pending color.
                bubbleColorEt.setText(editStyle.bg_color);
                bubbleColorEt.setHint("请输入颜色代码（#ffffff）");

                bubbleColorDialog.showWithButtons("确认", "清空", "MD颜色库");
                bubbleColorDialog.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(CustomDialogBuilder dialog, String title, View view) {
                        EditText bubbleColorEt = view.findViewById(R.id.content_et);

                        if (title.equals("MD颜色库")) {
                            startActivity(new Intent(TextListConfigActivity.this, MdColorActivity.class));
                        } else if (title.equals("清空")) {
                            bubbleColorEt.setText("");
                        } else if (title.equals("确认")) {
                            String color = bubbleColorEt.getText().toString();
                            if (color.isEmpty()) {
                                showToast("未输入颜色值！");
                            } else {
                                try {
                                    // The same parse check as the font color dialog guards the
                                    // bubble color, so bg_color only receives text parseColor
                                    // accepts.
                                    Color.parseColor(color);
                                    editStyle.bg_color = color;
                                    itemLayout.removeAllViews();
                                    itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.option_btn:
                // Request 234 returning 23453 makes onActivityResult redraw the widget preview.
                Intent optionIntent = new Intent(this, OptionTextListDialog.class);
                optionIntent.putExtra("appWidgetId", style.widget_id);
                startActivityForResult(optionIntent, 234);
                break;

            case R.id.add_item_btn:
                // Appending runs through runAsync: the Supplier returns 1 when the list file was
                // updated and 0 otherwise, and the ResultCallback updates the screen.
                runAsync(new Action() {
                    @Override
                    public void run() {
                        showLoading("正在添加...");
                    }
                }, new Supplier<Integer>() {
                    @Override
                    public Integer get() {
                        // widget_id -1 means no widget is bound. Nothing is written, and 0 is
                        // reported as a failure, as is a list file that can't be read, parsed or
                        // written.
                        if (style.widget_id == -1)
                            return 0;
                        else {
                            try {
                                // Seeding a missing file with "[]" makes the parse below yield an
                                // empty list instead of having no list to append to.
                                if (!FileStore.fileExists(style.widget_id))
                                    FileStore.saveText("[]", style.widget_id);

                                String json = FileStore.loadText(style.widget_id);
                                // The file holds a JSON array of strings, and each string is
                                // itself a serialized DwStyle. For example, "[]" becomes an array
                                // whose single element is the JSON text of editStyle.
                                List<String> items = new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<String>>() {
                                }.getType());
                                // Entries are appended, so repeated adds of identical content
                                // produce duplicate entries.
                                items.add(new Gson().toJson(editStyle));
                                if (!FileStore.saveText(new Gson().toJson(items), style.widget_id))
                                    return 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 0;
                            }
                            return 1;
                        }
                    }
                }, new ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        // On failure the method returns early and keeps editStyle, so the user's
                        // edits survive for another try.
                        if (result == 0) {
                            hideLoading();
                            showToast("添加失败！");
                            return;
                        } else if (result == 1) {
                            showToast("添加成功！");
                        }

                        refreshControls();

                        hideLoading();

                        // The widget preview is rebuilt from style so the entry just written to
                        // the list file shows up.
                        previewLayout.removeAllViews();
                        previewLayout.addView(createTextListView(layoutRes, style));

                        // A fresh default entry replaces the one just stored, so the next add
                        // starts over.
                        editStyle = new DwStyle(-1, 0);
                        editStyle.content = "\t\t\t";

                        itemLayout.removeAllViews();
                        itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
                    }

                    @Override
                    public void onEmpty() {
                        hideLoading();
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Colors picked from the grid are stored as the item's string form without the parseColor
        // check the dialog applies.
        editStyle.bg_color = colorAdapter.getItem(position).toString();
        itemLayout.removeAllViews();
        itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the position group sets direction: 0 for left, 1 for right; other ids leave it
        // unchanged but still redraw the preview.
        switch (group.getId()) {
            case R.id.position_rg:
                switch (checkedId) {
                    case R.id.position_left_rb:
                        editStyle.direction = 0;
                        break;
                    case R.id.position_right_rb:
                        editStyle.direction = 1;
                        break;
                }
                break;
        }

        itemLayout.removeAllViews();
        itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The widget preview is redrawn here without reloading style.
        if (resultCode == 23453 && requestCode == 234){
            previewLayout.removeAllViews();
            previewLayout.addView(createTextListView(layoutRes, style));
        }

        // Request 123 serves both the backup list and the gallery; result code 3 carries an image
        // for the pending entry.
        if (requestCode == 123 && resultCode == 3) {
            // The crop screen returns the cropped file's path under "head_img_key"; it is read
            // here and stored as PNG bytes on the pending item.
            editStyle.img = BitmapUtils.toPngBytes(BitmapUtils.decodeFile(data.getStringExtra("head_img_key")));
            itemLayout.removeAllViews();
            itemLayout.addView(TextWidget.buildPreviewView(TextListConfigActivity.this, editStyle, View.GONE));
        }

        // Result code 68 triggers a full reload of the stored style and both previews.
        if (requestCode == 123 && resultCode == 68) {
            loadData();
        }
    }
}
