/*
 * Loads the widget's DwStyle through runAsync, shows it as a live preview, and lets the user
 * change the city and the display rule before saving. Choosing a city is a round trip: searchCity
 * sends the raw search reply to CityListDialog, and its result (request and result code 0x216)
 * sets city_name and starts fetchWeather, which fills the content through
 * DwStyleFiles.fillWeatherContent. The rule editor requires exactly three %s and fills the content
 * again from the last fetched weather. Changes stay in the in-memory style until save_btn calls
 * saveStyle.
 */
package com.example.raccoon.dialogwidget.ui.activity_config;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.base_widget_config.BaseTextConfigActivity;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.WeatherData;
import com.example.raccoon.dialogwidget.service.WeatherService;
import com.example.raccoon.dialogwidget.ui.activity.BakListActivity;
import com.example.raccoon.dialogwidget.ui.dialog.CityListDialog;
import com.example.raccoon.dialogwidget.ui.dialog.CustomDialogBuilder;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.example.raccoon.dialogwidget.util.ScreenUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 天气微件(type 2)编辑：搜索城市并从CityListDialog中选定，设置含三个%s的显示规则
 * （城市、当前温度、当前天气）。选定城市后按其当前天气填写内容，之后由WeatherService刷新。
 */
public class WeatherTextActivity extends BaseTextConfigActivity implements View.OnClickListener {
    /**
     * The layout that createTextView inflates each time showStyle rebuilds the preview.
     */
    private final int layoutId = R.layout.appwidget_text;
    private FrameLayout previewLayout;
    private EditText cityInput;
    private TextView cityNameView, weatherShowStrView;
    /**
     * Set by loadData; every handler below reads and changes this same object, and it reaches
     * storage only through saveStyle.
     */
    private DwStyle style;
    /**
     * Null until fetchWeather succeeds; it is set in only one place and never read back from the
     * saved style, so a rule edit before any fetch changes only the rule.
     */
    private WeatherData.ResultBean weather; // 最近一次查到的天气

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_text_config);
        setTitleText("天气微件编辑");

        FrameLayout statusLayout = findViewById(R.id.status_layout);
        ViewGroup.LayoutParams layoutParams = statusLayout.getLayoutParams();
        // The status_layout placeholder gets the status bar's height, so the content below it
        // starts under the bar.
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        statusLayout.setLayoutParams(layoutParams);

        previewLayout = findViewById(R.id.widget_preview_layout);
        cityInput = findViewById(R.id.city_name_et);
        cityNameView = findViewById(R.id.city_name_tv);
        weatherShowStrView = findViewById(R.id.weather_show_str_tv);
        // All five buttons share this activity's onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.back_btn, R.id.config_btn, R.id.save_btn, R.id.city_choose_btn, R.id.weather_show_str_btn}) {
            findViewById(id).setOnClickListener(this);
        }
        loadData();
    }

    private void loadData() {
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据...");
            }
        }, new Supplier<DwStyle>() {
            @Override
            public DwStyle get() {
                int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                // A missing id gives null without reading any file, so it ends in the same failure
                // path as a style that could not be loaded.
                return appWidgetId == -1 ? null : DwStyleFiles.loadStyle(appWidgetId);
            }
        }, new ResultCallback<DwStyle>() {
            @Override
            public void onSuccess(DwStyle result) {
                hideLoading();
                style = result;
                showStyle();
            }

            @Override
            public void onEmpty() {
                // Without a style the screen has nothing to edit, so it shows a toast and closes.
                hideLoading();
                showToast("加载失败...");
                finish();
            }
        });
    }

    private void showStyle() {
        // Called after every change, so the labels and preview always follow the in-memory style.
        cityNameView.setText(String.format("城市:%s", style.city_name));
        weatherShowStrView.setText(style.weather_show_str);
        // The old preview is removed first so that redraws replace it instead of stacking new
        // views.
        previewLayout.removeAllViews();
        previewLayout.addView(createTextView(layoutId, style));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.save_btn:
                saveStyle(style);
                break;
            case R.id.config_btn:
                // The backup list opens only when isSwipeBackEnabled() is true; otherwise the
                // button does nothing.
                if (isSwipeBackEnabled()) {
                    Intent intent = new Intent(this, BakListActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, style.widget_id);
                    intent.putExtra("Widget_Type", style.widget_type);
                    // Request 123 pairs with result 68 in onActivityResult, which reloads the
                    // style from storage.
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.city_choose_btn:
                searchCity(cityInput.getText().toString());
                break;
            case R.id.weather_show_str_btn:
                editShowStr();
                break;
        }
    }

    //搜索城市，结果交给CityListDialog列出
    private void searchCity(String city) {
        // An empty query is rejected before any request is sent.
        if (city.isEmpty()) {
            showToast("内容不能为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("location", city);
        HttpUtils.get("http://search.heweather.net/find?key=YOUR_KEY", params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("查询中...");
            }

            @Override
            public void onResult(String result, Object extra) {
                // The reply text is passed on unparsed; the chosen city comes back in
                // onActivityResult under "city_data_key".
                Intent intent = new Intent(WeatherTextActivity.this, CityListDialog.class);
                intent.putExtra("weather_data_key", result);
                startActivityForResult(intent, 0x216);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        });
    }

    //查询城市的当前天气（与WeatherService相同的请求），填入预览
    private void fetchWeather(String city) {
        Map<String, String> params = new HashMap<>();
        // city_name is sent unchanged as weaid, so the value chosen in the dialog must be usable
        // by the weather request.
        params.put("weaid", city);
        HttpUtils.get(WeatherService.WEATHER_URL, params, null, new DataListener() {
            @Override
            public void onStart() {
                showLoading("查询中...");
            }

            @Override
            public void onResult(String result, Object extra) {
                WeatherData data = null;
                try {
                    // Parse errors are swallowed, so malformed text ends at the same failure toast
                    // as a bad success flag.
                    data = new Gson().fromJson(result, WeatherData.class);
                } catch (Exception ignored) {
                }
                // A null reply, a success value other than "1" or a missing result each give the
                // failure toast and leave style unchanged.
                if (data == null || !"1".equals(data.getSuccess()) || data.getResult() == null) {
                    showToast("加载失败...");
                    return;
                }
                // Kept so that a later rule edit can fill the content again without a new request.
                weather = data.getResult();
                DwStyleFiles.fillWeatherContent(style, weather);
                showStyle();
            }

            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void editShowStr() {
        // Uses the time edit dialog layout, which supplies the content_et field read below.
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(this, "设置天气显示规则", "三个%s依次为：城市、温度、天气", R.layout.dialog_time_edit_layout);
        EditText contentInput = dialogBuilder.getCustomView().findViewById(R.id.content_et);
        contentInput.setText(style.weather_show_str);
        // The button labels are also the switch keys in the listener, so the texts here and in the
        // cases must match exactly.
        dialogBuilder.showWithButtons("确认", "取消", "插入%s");
        dialogBuilder.setOnDialogButtonClickListener(new CustomDialogBuilder.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(CustomDialogBuilder dialog, String buttonText, View dialogView) {
                EditText et = dialogView.findViewById(R.id.content_et);
                String content = et.getText().toString();
                switch (buttonText) {
                    case "确认":
                        // Confirm needs exactly three; for example "%s %s°" has two and is
                        // refused, and the return skips the dismiss, so the text can still be
                        // edited.
                        if (DwStyleFiles.countOccurrences(content, "%s") != 3) {
                            showToast("必须存在3个%s!");
                            return;
                        }
                        style.weather_show_str = content;
                        // Without fetched weather only the rule is stored; the content is filled
                        // by the next successful fetch.
                        if (weather != null) DwStyleFiles.fillWeatherContent(style, weather);
                        showStyle();
                        dialog.dismiss();
                        break;
                    case "取消":
                        dialog.dismiss();
                        break;
                    case "插入%s":
                        // The insert button stops at three, but typed text is not limited, so the
                        // confirm check is still needed.
                        if (DwStyleFiles.countOccurrences(content, "%s") >= 3) {
                            showToast("已存在3个%s!");
                            return;
                        }
                        // Inserts at the cursor position rather than at the end of the text.
                        et.getText().insert(et.getSelectionStart(), "%s");
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 0x216; any other result leaves the city as it was.
        if (requestCode == 0x216 && resultCode == 0x216) {
            style.city_name = data.getStringExtra("city_data_key");
            showStyle();
            // The new name is shown first, then the weather request fills the content.
            fetchWeather(style.city_name);
        }
        if (requestCode == 123 && resultCode == 68) {
            // Result 68 from the backup list reloads the style from storage, replacing any unsaved
            // edits in memory; weather is kept.
            loadData();
        }
    }
}
