/*
 * Lets the user edit one RSS widget's look and feed, starting from the DwStyle loaded for the
 * app-widget id in the launching intent. Every edit (font-size slider, colour dialogs, colour
 * grid, fetched feed) changes the shared style field, then rebuilds the preview from it. A fetched
 * feed is parsed, written as JSON under the widget id at once, and its URL and title go into the
 * style. The style itself is persisted only by the save button. All handlers read style, so they
 * rely on loadStyle having delivered one first.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseRssConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.FileStore;
import com.example.raccoon.dialogwidget.util.RssParser;
import com.example.raccoon.dialogwidget.util.ScreenUtils;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;

/**
 * Registered as the listener for the buttons, the colour grid and the font-size slider, so each
 * callback switches on the view id to tell the sources apart.
 */
public class RssConfigActivity extends BaseRssConfigActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SeekBar.OnSeekBarChangeListener{
    private static final String TAG = "RssConfigActivity";

    /**
     * Holds exactly one preview view, because every rebuild clears it before adding the new one.
     */
    private FrameLayout previewLayout;
    private TextView fontSizeValueText;
    private TextView rssText;

    private EditText rssUrlEdit;

    private GridView bubbleColorGrid;
    SeekBar fontSizeSeekBar;

    /**
     * Its items' toString() values are taken as colour strings in onItemClick.
     */
    private BubbleColorAdapter colorAdapter;

    /**
     * The widget layout passed to createRssView on every rebuild, so the preview matches the
     * widget's layout.
     */
    private final int layoutId = R.layout.appwidget_rss;

    /**
     * Null until loadStyle's success callback assigns it. Every handler below reads or writes this
     * one shared object.
     */
    private DwStyle style;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_config);
        // Views must be found and listeners set before loadStyle, because its success callback
        // writes into these fields.
        initViews();
    }

    private void initViews() {
        setTitleText("Rss微件编辑");
        // Sizes the top spacer to the status bar height reported by ScreenUtils, so content starts
        // below the status bar.
        FrameLayout status_layout=findViewById(R.id.status_layout);
        ViewGroup.LayoutParams p=status_layout.getLayoutParams();
        p.height= ScreenUtils.getStatusBarHeight(this);
        status_layout.setLayoutParams(p);

        previewLayout = findViewById(R.id.widget_preview_layout);
        fontSizeValueText=findViewById(R.id.font_size_value_tv);

        rssText=findViewById(R.id.rss_tv);
        rssUrlEdit=findViewById(R.id.rss_url_et);

        bubbleColorGrid=findViewById(R.id.bubble_color_gv);
        colorAdapter=new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(colorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        fontSizeSeekBar=findViewById(R.id.font_size_sb);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.config_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.font_color_btn).setOnClickListener(this);
        findViewById(R.id.bg_color_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        findViewById(R.id.it_rss_url_btn).setOnClickListener(this);
        findViewById(R.id.ssp_rss_url_btn).setOnClickListener(this);
        findViewById(R.id.zhihu_rss_url_btn).setOnClickListener(this);
        findViewById(R.id.huxiu_rss_url_btn).setOnClickListener(this);
        findViewById(R.id.ke_rss_url_btn).setOnClickListener(this);
        findViewById(R.id.zdm_rss_url_btn).setOnClickListener(this);
        // Called last, once every view field used by refreshViews and the preview exists.
        loadStyle();
    }
    private void loadStyle() {
        // Takes three parts in order: a start action that shows the loading message, a supplier
        // that produces the style, and a callback that receives the result.
        runAsync(
                new Action() {
                    @Override
                    public void run() {
                        showLoading("加载数据...");
                    }
                },
                new Supplier() {
                    public DwStyle loadStyleFromIntent() {
                        // A missing widget-id extra gives -1, which skips the file read and
                        // returns null.
                        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                        if (appWidgetId == -1) {
                            return null;
                        }
                        return DwStyleFiles.loadStyle(appWidgetId);
                    }

                    @Override
                    public Object get() {
                        return loadStyleFromIntent();
                    }
                },
                new ResultCallback<DwStyle>() {
                    @Override
                    public void onSuccess(DwStyle ds) {
                        hideLoading();
                        // Everything else in the activity uses this style from here on, so it is
                        // stored before the preview and controls are built from it.
                        style=ds;
                        previewLayout.removeAllViews();
                        previewLayout.addView(createRssView(layoutId,style));
                        refreshViews();
                    }

                    @Override
                    public void onEmpty() {
                        hideLoading();
                        showToast("加载失败...");
                        // Closes the screen, since no edit can proceed without a style to change.
                        finish();
                    }
                }
        );
    }
    private void refreshViews() {
        // The slider counts from zero while font sizes start at 10sp, so 10 is subtracted. For
        // example, font_size 16 puts the thumb at progress 6.
        fontSizeSeekBar.setProgress(style.font_size-10);
        fontSizeValueText.setText(String.format("%dsp",style.font_size));

        // The current URL is shown only if a feed file exists for this widget, that is, once a
        // fetch has saved JSON under this widget id.
        if (FileStore.fileExists(style.widget_id)) {
            rssText.setText(String.format("当前订阅：%s",style.rss_url));
            rssUrlEdit.setText(style.rss_url);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                // Only the label follows the drag live, adding back the offset of 10 (progress 8
                // shows "18sp"). The style and preview change on release.
                fontSizeValueText.setText(String.format("%dsp", seekBar.getProgress()+10));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.font_color_btn:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.font_size_sb:
                // Commits the size only when the finger lifts, so the preview is rebuilt once per
                // drag and not on every progress tick.
                style.font_size = seekBar.getProgress() + 10;
                previewLayout.removeAllViews();
                previewLayout.addView(createRssView(layoutId,style));
                break;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ok_btn:
                // Declared final so the anonymous supplier below can read it. Only an empty string
                // is rejected here; any other text goes to the parser.
                final String url = rssUrlEdit.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    showToast("地址不能为空！");
                    break;
                }
                runAsync(
                        new Action() {
                            @Override
                            public void run() {
                                showLoading("获取数据中...");
                            }
                        },
                        new Supplier() {
                            public RssData parseRssData() {
                                // A null result from RssParser reaches onSuccess as data, which is
                                // checked there.
                                return RssParser.parseRss(url);
                            }
                            @Override
                            public Object get() {
                                return parseRssData();
                            }
                        },
                        new ResultCallback<RssData>() {
                            @Override
                            public void onSuccess(RssData data) {
                                // Reports an unparseable feed and leaves the stored feed file and
                                // style unchanged.
                                if (data == null) {
                                    showToast("Rss源无法解析！请输入正确的RSS源地址！");
                                    hideLoading();
                                    return;
                                }
                                showToast("成功获得数据！");
                                //将rssdata转化为json并按widgetid保存
                                String json = new GsonBuilder().disableHtmlEscaping().create().toJson(data, RssData.class);
                                // The feed file is written now, but rss_url and rss_title below
                                // change only the in-memory style. They persist only when save is
                                // pressed.
                                FileStore.saveText(json, style.widget_id);
                                style.rss_url = url;
                                style.rss_title = data.getTitle();
                                rssText.setText(String.format("当前订阅：%s", style.rss_url));
                                previewLayout.removeAllViews();
                                previewLayout.addView(createRssView(layoutId,style));
                                hideLoading();
                            }

                            @Override
                            public void onEmpty() {
                                // Reports failure and hides loading without touching the style or
                                // the stored feed.
                                showToast("Rss源无法解析！");
                                hideLoading();
                            }
                        }
                );
                break;
            case R.id.zhihu_rss_url_btn:
                // This and the following preset buttons only fill the URL field. A feed is fetched
                // only when ok is pressed.
                rssUrlEdit.setText("https://www.zhihu.com/rss");
                break;
            case R.id.huxiu_rss_url_btn:
                rssUrlEdit.setText("https://feedx.net/rss/huxiu.xml");
                break;
            case R.id.it_rss_url_btn:
                rssUrlEdit.setText("https://www.ithome.com/rss/");
                break;
            case R.id.ke_rss_url_btn:
                rssUrlEdit.setText("https://36kr.com/feed");
                break;
            case R.id.ssp_rss_url_btn:
                rssUrlEdit.setText("https://sspai.com/feed");
                break;
            case R.id.zdm_rss_url_btn:
                rssUrlEdit.setText("https://www.smzdm.com/rss");
                break;
            case R.id.config_btn:
                // The branch runs only when isSwipeBackEnabled() returns true. Otherwise the click
                // does nothing.
                if (isSwipeBackEnabled()){
                    Intent intent = new Intent(this, BakListActivity.class);
                    // Passes the widget id and type so the list screen can work on this widget.
                    // Request code 123 is matched in onActivityResult.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent,123);
                }

                break;
            case R.id.save_btn:
                // Only here is the edited style handed on for persisting. Leaving by back discards
                // style edits, though a fetched feed file stays written.
                saveStyle(style);
                break;

            case R.id.bg_color_btn:
                if (isSwipeBackEnabled()){
                    // Shares the dialog_edit_layout field with the font-colour dialog. Only the
                    // title and the style field differ.
                    final CustomDialogBuilder colorDialogBuilder=new CustomDialogBuilder(this,"设置气泡颜色",null,R.layout.dialog_edit_layout);
                    colorDialogBuilder.setupCopyButton();
                    final EditText contentEt=colorDialogBuilder.getCustomView().findViewById(R.id.content_et);
                    // Pre-filled with the current colour so the user edits it rather than
                    // retyping.
                    contentEt.setText(style.bg_color);
                    contentEt.setHint("请输入颜色代码（#ffffff）");

                    // Buttons are told apart by their label text in the listener, so these strings
                    // must match the equals checks below.
                    colorDialogBuilder.showWithButtons("确认","清空","MD颜色库");
                    colorDialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder builder, String buttonText, View customView) {
                            // Reads the field through the customView given to the callback, not
                            // the outer variable it shadows.
                            EditText contentEt=customView.findViewById(R.id.content_et);
                            if (buttonText.equals("MD颜色库")){
                                // Opens the colour library without waiting for a result and leaves
                                // the dialog open.
                                startActivity(new Intent(RssConfigActivity.this,MdColorActivity.class));
                            } else if (buttonText.equals("清空")){
                                contentEt.setText("");
                            } else if (buttonText.equals("确认")){
                                String color=contentEt.getText().toString();
                                // An empty entry shows a toast and keeps the dialog open, with the
                                // style unchanged.
                                if (color.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                } else {
                                    try {
                                        // Color.parseColor is used only to validate. It throws
                                        // IllegalArgumentException on an unknown format, so
                                        // style.bg_color changes only when the input parses, and
                                        // the dialog then stays open after the error toast.
                                        Color.parseColor(color);
                                        style.bg_color = color;
                                        builder.dismiss();
                                        previewLayout.removeAllViews();
                                        previewLayout.addView(createRssView(layoutId, style));
                                    } catch (Exception e) {
                                        showToast("颜色值不正确，请检查！");
                                    }
                                }

                            }
                        }
                    });
                }

                break;
            case R.id.font_color_btn:
                if (isSwipeBackEnabled()){
                    final CustomDialogBuilder colorDialogBuilder=new CustomDialogBuilder(this,"设置字体颜色",null,R.layout.dialog_edit_layout);
                    colorDialogBuilder.setupCopyButton();
                    // Same flow as the bubble-colour dialog, but it reads and writes
                    // style.font_color.
                    final EditText contentEt=colorDialogBuilder.getCustomView().findViewById(R.id.content_et);
                    contentEt.setHint("请输入颜色代码（#ffffff）");
                    contentEt.setText(style.font_color);

                    colorDialogBuilder.showWithButtons("确认","清空","MD颜色库");
                    colorDialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder builder, String buttonText, View customView) {
                            EditText contentEt=customView.findViewById(R.id.content_et);
                            if (buttonText.equals("MD颜色库")){
                                startActivity(new Intent(RssConfigActivity.this,MdColorActivity.class));
                            } else if (buttonText.equals("清空")){
                                contentEt.setText("");
                            } else if (buttonText.equals("确认")){
                                String color=contentEt.getText().toString();
                                if (color.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                } else {
                                    try {
                                        // As in the bubble dialog, this only validates: font_color
                                        // changes and the dialog closes only if the text parses.
                                        Color.parseColor(color);
                                        style.font_color = color;
                                        builder.dismiss();
                                        previewLayout.removeAllViews();
                                        previewLayout.addView(createRssView(layoutId, style));
                                    } catch (Exception e) {
                                        showToast("颜色值不正确，请检查！");
                                    }
                                }

                            }
                        }
                    });
                }


                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Takes the grid item's string as the bubble colour directly. Unlike the dialog path,
        // there is no parseColor check.
        style.bg_color = colorAdapter.getItem(i).toString();
        previewLayout.removeAllViews();
        previewLayout.addView(createRssView(layoutId,style));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                // Only result code 68 from request 123 reloads the style from storage, replacing
                // the in-memory one and discarding unsaved edits.
                if (resultCode== 68){
                    loadStyle();
                }
                break;
        }
    }
}
