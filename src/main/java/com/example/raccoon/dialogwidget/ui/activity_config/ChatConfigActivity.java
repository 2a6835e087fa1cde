/*
 * Configuration screen for one chat-style home-screen widget. initViews binds every control to
 * this activity as its listener and then calls loadStyle, which reads the widget's stored DwStyle
 * off the main thread and fills the controls from it. Each later edit (seek bar release, colour
 * dialog, grid tap, switch, returned image or friend) writes into the shared style field and
 * rebuilds the preview from the whole style. Sub-screens report back through onActivityResult,
 * where request and result codes together pick the branch, and the save button hands the edited
 * style to saveStyle.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.adapter.BubbleColorAdapter;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.App;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseChatConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.ui.activity.FolderActivity;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.activity.MdColorActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.ui.dialog.NickDialog;
import com.example.raccoon.dialogwidget.util.BitmapUtils;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one chat widget's style (`DwStyle`) and rebuilds the preview after each change. The style
 * stays null until `loadStyle` returns, so handlers that read or write it depend on that load; a
 * failed load closes the screen.
 */
public class ChatConfigActivity extends BaseChatConfigActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ChatConfigActivity";

    //widget preview
    private FrameLayout widgetPreviewLayout;
    /**
     * Label beside the font seek bar, shown in sp.
     */
    private TextView fontSizeValue;
    /**
     * Label beside the head-size seek bar, shown in dp, derived from the inverted img_size scale.
     */
    private TextView headSizeValue;
    private TextView userNickText;
    private EditText userNickEdit;


    /**
     * Layout given to createChatView on every preview rebuild in this class.
     */
    private final int layoutId = R.layout.appwidget_chat;



    //styles
    private DwStyle style;

    //config view:font and head
    private RadioGroup fontRadioGroup;
    /**
     * Left/right choice for which side's head image a returned picture replaces: left writes
     * other_img, right writes img.
     */
    private RadioGroup headImgRadioGroup;
    /**
     * Left/right choice for bubble colour edits: left writes other_bg_color, right writes
     * bg_color.
     */
    private RadioGroup bubbleRadioGroup;

    /**
     * Grid of preset bubble colours; a tap applies the item's string to the side chosen in
     * bubbleRadioGroup.
     */
    private GridView bubbleColorGrid;
    private BubbleColorAdapter bubbleColorAdapter;

    /**
     * Reflects and edits style.is_show_nick; its listener rebuilds the preview.
     */
    private Switch nickSwitch;

    /**
     * Progress is font size minus 10.
     */
    private SeekBar fontSizeSeekBar;
    /**
     * Progress runs inverted to img_size: progress = 18 - img_size.
     */
    private SeekBar headSizeSeekBar;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The content view must be set before initViews, because every findViewById there reads
        // from it.
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_chat_config);
        initViews();
    }

    /**
     * Finds the views, registers this activity as listener for all of them, and only then starts
     * loadStyle, so every control exists before updateViews writes into it.
     */
    private void initViews() {
        setTitleText("聊天微件编辑");
        // Gives the top spacer the status bar's height so the screen content starts below the
        // status bar.
        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams lpStatus = statusLayout.getLayoutParams();
        lpStatus.height = ScreenUtils.getStatusBarHeight(ChatConfigActivity.this);
        statusLayout.setLayoutParams(lpStatus);

        widgetPreviewLayout = findViewById(R.id.widget_preview_layout);
        fontSizeValue = findViewById(R.id.font_size_value_tv);
        headSizeValue = findViewById(R.id.head_size_value_tv);
        userNickText = findViewById(R.id.user_nick_tv);

        fontRadioGroup = findViewById(R.id.font_rg);
        headImgRadioGroup = findViewById(R.id.head_img_rg);
        bubbleRadioGroup = findViewById(R.id.bubble_rg);

        bubbleColorGrid = findViewById(R.id.bubble_color_gv);
        // The adapter supplies the preset colours; item clicks arrive in onItemClick.
        bubbleColorAdapter = new BubbleColorAdapter();
        bubbleColorGrid.setAdapter(bubbleColorAdapter);
        bubbleColorGrid.setOnItemClickListener(this);

        userNickEdit = findViewById(R.id.user_nick_et);
        TextView configButton = findViewById(R.id.config_btn);
        TextView saveButton = findViewById(R.id.save_btn);
        ImageView backButton = findViewById(R.id.back_btn);
        Button fontColorButton = findViewById(R.id.font_color_btn);
        Button choosePictureButton = findViewById(R.id.choose_btn);
        Button bubbleColorButton = findViewById(R.id.bubble_color_btn);
        Button userChooseButton = findViewById(R.id.user_choose_btn);
        nickSwitch = findViewById(R.id.nick_switch);


        fontSizeSeekBar = findViewById(R.id.font_size_sb);
        // Both seek bars share this activity as listener and are told apart by view id.
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        headSizeSeekBar = findViewById(R.id.head_size_sb);
        headSizeSeekBar.setOnSeekBarChangeListener(this);

        configButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        fontColorButton.setOnClickListener(this);
        choosePictureButton.setOnClickListener(this);
        bubbleColorButton.setOnClickListener(this);
        userChooseButton.setOnClickListener(this);
        nickSwitch.setOnCheckedChangeListener(this);


        //上面控件初始化完成后
        loadStyle();
    }

    /**
     * Runs the show-loading action first, reads the style in the supplier, then either fills the
     * screen in onSuccess or closes it in onEmpty; also called again when the backup list returns
     * result 68.
     */
    private void loadStyle() {
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据...");
            }
        }, new Supplier<DwStyle>() {
            @Override
            public DwStyle get() {
                Intent dataIntent = getIntent();
                // The launching intent is expected to carry the widget id; -1 is the default used
                // to mean it is absent, and the supplier then returns null instead of reading
                // files.
                int appWidgetId = dataIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                if(appWidgetId == -1){
                    return null;
                }
                return DwStyleFiles.loadStyle(appWidgetId);
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle data) {
                hideLoading();
                //这里是在刷新界面
                style = data;
                // Old preview views are removed first so exactly one preview is in the frame after
                // each rebuild.
                widgetPreviewLayout.removeAllViews();
                widgetPreviewLayout.addView(createChatView(layoutId, style));
                // Runs after style is assigned, because updateViews and the switch listener it can
                // trigger both read style.
                updateViews();
            }

            @Override
            public void onEmpty() {
                // The loading indicator is hidden before finishing so it is not left on a closing
                // screen.
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }


    /**
     * Pushes the loaded style into the seek bars, labels, switch and friend label; the font bar
     * shows font_size, the right side's size.
     */
    private void updateViews(){
        // Example: font_size 14 gives progress 4, and onProgressChanged then shows "14sp".
        fontSizeSeekBar.setProgress(style.font_size-10);
        // Example: img_size 6 gives progress 12.
        headSizeSeekBar.setProgress(18-style.img_size);
        fontSizeValue.setText(String.format("%dsp", style.font_size));
        // Same value onProgressChanged shows: 50 - img_size equals progress + 32, so img_size 6
        // shows "44dp" both ways.
        headSizeValue.setText(String.format("%ddp", 50-style.img_size));
        // A missing flag defaults to showing the nick, and the default is written into style, so a
        // later save stores it.
        if(style.is_show_nick == null) {
            style.is_show_nick = true;
        }
        // If this changes the switch state, onCheckedChanged fires and rebuilds the preview with
        // the same value.
        nickSwitch.setChecked(style.is_show_nick);
        userNickText.setText(String.format("已选好友:%s", style.other_nick));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.font_size_sb: {
                fontSizeValue.setText(String.format("%dsp", seekBar.getProgress()+10));
                break;
            }
            case R.id.head_size_sb: {
                // Adds 32 so the label matches updateViews' 50 - img_size; progress 0 shows
                // "32dp".
                headSizeValue.setText(String.format("%ddp", seekBar.getProgress()+32));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.font_size_sb: {

                break;
            }
            case R.id.head_size_sb: {

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.font_size_sb: {
                // The font radio choice picks the side; if neither button is checked, no size
                // changes but the preview is still rebuilt.
                switch (fontRadioGroup.getCheckedRadioButtonId()){
                    case R.id.left_font_rb: {
                       style.other_font_size = seekBar.getProgress()+10;
                        break;
                    }
                    case R.id.right_font_rb: {
                        style.font_size = seekBar.getProgress()+10;
                        break;
                    }
                }
                widgetPreviewLayout.removeAllViews();
                widgetPreviewLayout.addView(createChatView(layoutId, style));
                break;
            }
            case R.id.head_size_sb: {
                // Inverse of updateViews' mapping: progress 12 stores img_size 6.
                style.img_size = 18 - seekBar.getProgress();

                widgetPreviewLayout.removeAllViews();
                widgetPreviewLayout.addView(createChatView(layoutId, style));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_btn: {
                if (isSwipeBackEnabled()) {
                    Intent intent = new Intent(this, BakListActivity.class);
                    // Request code 123 is also used by the picture chooser; onActivityResult tells
                    // them apart by result code, 68 here and 3 for a picture.
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    startActivityForResult(intent, 123);
                }
                break;
            }
            case R.id.save_btn: {
                saveStyle(style);
                break;
            }
            case R.id.back_btn: {
                finish();
                break;
            }

            case R.id.font_color_btn: {
                if (isSwipeBackEnabled()) {
                    String title;
                    // Any state other than the right button checked gets the left-side title.
                    if (fontRadioGroup.getCheckedRadioButtonId() == R.id.right_font_rb) {
                        title = "设置右侧字体颜色";
                    } else {
                        title = "设置左侧字体颜色";
                    }
                    CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this, title, null, R.layout.dialog_edit_layout);
                    dialogBuilder.setupCopyButton();
                    EditText contentEdit = dialogBuilder.getCustomView().findViewById(R.id.content_et);
                    contentEdit.setHint("请输入颜色代码（#ffffff）");
                    contentEdit.setText(style.font_color);
                    dialogBuilder.showWithButtons("确认", "清空", "MD颜色库");
                    dialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            // Branches match the exact labels passed to showWithButtons, so
                            // changing one label needs the matching check changed too.
                            if (buttonText.equals("MD颜色库")) {
                                startActivity(new Intent(ChatConfigActivity.this, MdColorActivity.class));
                            } else if (buttonText.equals("清空")) {
                                editText.setText("");
                            } else if (buttonText.equals("确认")) {
                                String text = editText.getText().toString();
                                // An empty entry leaves the dialog open with a toast.
                                if (text.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    // Used only for validation: Color.parseColor throws
                                    // IllegalArgumentException on text it cannot parse, which
                                    // lands in the catch; the raw text, not the parsed int, is
                                    // stored.
                                    Color.parseColor(text);
                                    if (fontRadioGroup.getCheckedRadioButtonId() == R.id.left_font_rb) {
                                        style.other_font_color = text;
                                    } else if (fontRadioGroup.getCheckedRadioButtonId() == R.id.right_font_rb) {
                                        style.font_color = text;
                                    }
                                    // The dialog closes only after a valid colour; an invalid one
                                    // keeps it open for correction.
                                    dialog.dismiss();
                                    widgetPreviewLayout.removeAllViews();
                                    widgetPreviewLayout.addView(ChatConfigActivity.createChatView(layoutId, style));
                                } catch (Exception e) {
                                    showToast("颜色值不正确，请检查！");
                                }

                            }
                        }
                    });
                }
                break;
            }
            case R.id.choose_btn: {
                startActivityForResult(new Intent(App.getContext(), FolderActivity.class), 123);
                break;
            }
            case R.id.bubble_color_btn: {
                if (isSwipeBackEnabled()) {
                    String title;
                    if (bubbleRadioGroup.getCheckedRadioButtonId() == R.id.right_bubble_rb) {
                        title = "设置右侧气泡颜色";
                    } else {
                        title = "设置左侧气泡颜色";
                    }
                    CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this, title, null, R.layout.dialog_edit_layout);
                    dialogBuilder.setupCopyButton();
                    EditText contentEdit = dialogBuilder.getCustomView().findViewById(R.id.content_et);
                    // Prefills with the current colour of the side chosen: other_bg_color for
                    // left, otherwise bg_color.
                    contentEdit.setText(bubbleRadioGroup.getCheckedRadioButtonId() == R.id.left_bubble_rb ? style.other_bg_color : style.bg_color);
                    contentEdit.setHint("请输入颜色代码（#ffffff）");
                    dialogBuilder.showWithButtons("确认", "清空", "MD颜色库");
                    dialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View customView) {
                            EditText editText = customView.findViewById(R.id.content_et);
                            if (buttonText.equals("MD颜色库")) {
                                startActivity(new Intent(ChatConfigActivity.this, MdColorActivity.class));
                            } else if (buttonText.equals("清空")) {
                                editText.setText("");
                            } else if (buttonText.equals("确认")) {
                                String text = editText.getText().toString();
                                if (text.isEmpty()) {
                                    showToast("未输入颜色值！");
                                    return;
                                }
                                try {
                                    Color.parseColor(text);
                                    // Two separate checks; with neither side checked the colour is
                                    // dropped but the dialog still closes and the preview
                                    // rebuilds.
                                    if (bubbleRadioGroup.getCheckedRadioButtonId() == R.id.left_bubble_rb) {
                                        style.other_bg_color = text;
                                    }
                                    if (bubbleRadioGroup.getCheckedRadioButtonId() == R.id.right_bubble_rb) {
                                        style.bg_color = text;
                                    }
                                    dialog.dismiss();
                                    widgetPreviewLayout.removeAllViews();
                                    widgetPreviewLayout.addView(ChatConfigActivity.createChatView(layoutId, style));
                                } catch (Exception e) {
                                    ChatConfigActivity.showToast("颜色值不正确，请检查！");
                                }
                            }
                        }
                    });
                }
                break;
            }
            case R.id.user_choose_btn: {
                if (isSwipeBackEnabled()) {
                    // The typed nick goes to NickDialog under "user_nick_key"; a reply with result
                    // 3478 on request 0x43 is handled in onActivityResult.
                    String nick = userNickEdit.getText().toString();
                    if (TextUtils.isEmpty(nick)) {
                        showToast("内容不能为空！");
                    } else {
                        Intent intent = new Intent(this, NickDialog.class);
                        intent.putExtra("user_nick_key", nick);
                        startActivityForResult(intent, 0x43);
                    }
                }
                break;
            }
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // The adapter item's string form is stored directly, without the parseColor check used by
        // the dialogs.
        String color = bubbleColorAdapter.getItem(position).toString();
        // With neither bubble side checked, nothing is stored but the preview is rebuilt.
        switch (bubbleRadioGroup.getCheckedRadioButtonId()) {
            case R.id.left_bubble_rb: {
                style.other_bg_color = color;
                break;
            }
            case R.id.right_bubble_rb: {
                style.bg_color = color;
                break;
            }
        }
        widgetPreviewLayout.removeAllViews();
        widgetPreviewLayout.addView(ChatConfigActivity.createChatView(layoutId, style));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must match; NickDialog returns the chosen nick and the friend's id.
        if (resultCode == 3478 && requestCode == 0x43) {
            String nick = data.getStringExtra("user_nick_key");
            String otherId = data.getStringExtra("user_nick_id");
            //发送修改nick请求
            Map<String, String> params = new HashMap<>();
            params.put("other_id", otherId);
            // The nick is passed as the request's extra and comes back as the extra argument of
            // onResult, which is how the label and style get it without a field.
            HttpUtils.get(ApiUrls.setOtherIdUrl, params, nick, new DataListener() {
                @Override
                public void onStart() {
                    showLoading("正在设置好友...");
                }

                @Override
                public void onResult(String msg, Object extra) {
                    // A null result means the reply was empty or could not be read as
                    // `ResultData`, and is reported as a server error.
                    ResultData result = ResultData.parse(msg);
                    if (result == null) {
                        showToast("服务器出错！");
                    } else {
                        // Code 0 means the server accepted the friend; only then are the label,
                        // other_nick and preview updated, and any other code just shows the server
                        // message.
                        if (result.code == 0) {
                            showToast(result.msg);
                            //显示已选好友的nick
                            userNickText.setText(String.format("已选好友:%s", extra.toString()));
                            style.other_nick = extra.toString();
                            widgetPreviewLayout.removeAllViews();
                            widgetPreviewLayout.addView(ChatConfigActivity.createChatView(layoutId, style));
                        } else {
                            showToast(result.msg);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish and onError both hide the loading indicator; onError only logs the
                    // code and shows no message.
                    hideLoading();
                }

                @Override
                public void onError(int code, String msg) {
                    hideLoading();
                    Log.i(TAG, "onError: " + code);
                }
            });
        }

        // Result 3 on request 123 comes from the image crop flow. The cropped file is read from
        // the path under "head_img_key" and re-encoded as PNG bytes.
        if (requestCode == 123 && resultCode == 3) {
            //Refresh preview
            String path = data.getStringExtra("head_img_key");
            // The picture is decoded from the file path and re-encoded as PNG bytes, the form kept
            // in the style's image fields.
            Bitmap pathBitmap = BitmapUtils.decodeFile(path);
            byte[] imgBytes = BitmapUtils.toPngBytes(pathBitmap);
            // The head radio choice picks the side; with neither checked the bytes are discarded
            // and the preview is rebuilt unchanged.
            switch (headImgRadioGroup.getCheckedRadioButtonId()) {
                case R.id.left_head_rb: {
                    style.other_img = imgBytes;
                    break;
                }
                case R.id.right_head_rb: {
                    style.img = imgBytes;
                    break;
                }
            }
            widgetPreviewLayout.removeAllViews();
            widgetPreviewLayout.addView(ChatConfigActivity.createChatView(layoutId, style));
        }

        // Reloading replaces style with freshly read data, so edits not yet saved are lost.
        if (requestCode == 123 && resultCode == 68) {
            //重新加载style
            loadStyle();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch already holds isChecked, and CompoundButton notifies only on a state change,
        // so this call does not fire the listener again.
        nickSwitch.setChecked(isChecked);
        style.is_show_nick = isChecked;
        widgetPreviewLayout.removeAllViews();
        widgetPreviewLayout.addView(createChatView(layoutId, style));
    }
}
