/*
 * Shows one RSS item from a widget's stored feed, either in an in-app WebView or by opening its
 * link in a browser. The activity needs the RSS_URL_KEY and app widget id extras and closes at
 * once if either is missing. If isSwipeBackEnabled is false, the link goes straight to a browser
 * and the activity finishes. Otherwise runAsync shows a loading message, finds the item in the
 * widget's stored JSON on the supplier side, and the callback renders its description with images
 * hidden and shows its title. OK opens the link in a browser and cancel closes the activity.
 */
package com.example.raccoon.dialogwidget.ui.dialog;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.R;
import com.example.raccoon.dialogwidget.base.Action;
import com.example.raccoon.dialogwidget.base.BaseActivity;
import com.example.raccoon.dialogwidget.base.ResultCallback;
import com.example.raccoon.dialogwidget.base.Supplier;
import com.example.raccoon.dialogwidget.bean.RssData;
import com.example.raccoon.dialogwidget.util.FileStore;

/**
 * RSS预览对话框
 */
public class RssPreviewDialog extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "RssPreviewDialog";

    private WebView webView;
    private String rssUrl;
    private TextView titleTv;
    /**
     * -1 marks a missing widget id extra.
     */
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rssUrl = getIntent().getStringExtra("RSS_URL_KEY");
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (TextUtils.isEmpty(rssUrl) || widgetId == -1) {
            finish();
        }else{
            //判断加载页面还是打开浏览器
            if (!isSwipeBackEnabled()){
                openInBrowser(rssUrl);
                finish();
            }else{
                setContentView(R.layout.activity_rss_preview_dialog);
                setFinishOnTouchOutside(false);
                initViews();
            }
        }
    }

    private void initViews() {
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        titleTv = findViewById(R.id.title_tv);
        webView = findViewById(R.id.rss_web);
        // SINGLE_COLUMN fits the description's content to the view width.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        loadRssItem();
    }

    private void openInBrowser(String rssUrl) {
        // Clears any pending toast before leaving for the browser.
        cancelToast();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(rssUrl));
        startActivity(intent);
    }

    private void loadRssItem() {
        // findItem returns null when the widget has no stored file or no item matches. The
        // callback's onEmpty branch shows the failure toast.
        runAsync(new Action() {
            @Override
            public void run() {
                showLoading("加载数据中...");
            }
        }, new Supplier() {
            @Override
            public Object get() {
                return findItem();
            }

            // Scans the feed's items in order and returns the first whose link equals rssUrl
            // exactly.
            public RssData.Item findItem() {
                if (!FileStore.fileExists(widgetId)){
                    return null;
                }
                String rssJsonStr = FileStore.loadText(widgetId);
                RssData rssData = new Gson().fromJson(rssJsonStr, RssData.class);
                for (RssData.Item item : rssData.getItemList()) {
                    if (!item.getLink().equals(rssUrl)) continue;
                    return item;
                }
                return null;
            }
        }, new ResultCallback<RssData.Item>() {
            @Override
            public void onSuccess(RssData.Item item) {
                hideLoading();
                String data = item.getDescription();
                //替换标签
                data =  data.replace("<img","<img src=\"\" style=\"display:none;\"");
                // With a null base URL, the HTML is loaded from the string with no page origin.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
                // The leading spaces indent the title text.
                titleTv.setText("   "+item.getTitle());
            }

            @Override
            public void onEmpty() {
                hideLoading();
                showToast("加载失败...");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                openInBrowser(rssUrl);
                break;
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

}
