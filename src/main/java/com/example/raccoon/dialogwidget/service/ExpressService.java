/*
 * Job that refreshes every type-3 widget style that already has a courier: for each one it GETs
 * the tracking endpoint with type set to express_com and postid set to express_num, passing the
 * style itself as the request extra. A reply with status "200" and at least one event puts the
 * first event's context and time into the style, rebuilds the text with fillExpressContent, saves
 * the style and redraws the TextWidget. The same in-flight counter and UpdateThrottle check as in
 * ChatService decide when jobFinished is called.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.util.Log;

import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.ExpressInfo;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快递组件(type 3)：按已查到的快递公司和单号刷新最新物流
 */
public class ExpressService extends JobService {
    private static final String TAG = ExpressService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "onStartJob: ");
        if (UpdateThrottle.tooSoon(this, jobParameters, "express_update_time")) {
            return false;
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(3);
        final int[] running = {0};
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            DwStyle style = entry.getValue();
            // 还没有查询过的单号没有快递公司，跳过
            if (style.express_com == null || style.express_com.equals("(无)")) {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            values.put("type", style.express_com);
            values.put("postid", style.express_num);
            running[0]++;
            // The style loaded at job start travels as the extra, so onResult writes into that
            // object rather than reloading it as ChatService does; each style gets only one
            // request, so no other request of this job writes to it.
            HttpUtils.get("http://www.kuaidi100.com/query", values, style, new DataListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String result, Object extra) {
                    ExpressInfo expressInfo = new Gson().fromJson(result, ExpressInfo.class);
                    // "200".equals puts the literal first, so a missing status counts as failure
                    // instead of throwing.
                    if (expressInfo == null || !"200".equals(expressInfo.getStatus())) {
                        return;
                    }
                    List<ExpressInfo.DataBean> dataBeans = expressInfo.getData();
                    // An empty event list leaves the stored text as it was rather than blanking
                    // it.
                    if (dataBeans == null || dataBeans.size() == 0) {
                        return;
                    }
                    DwStyle style = (DwStyle) extra;
                    style.express_data = dataBeans.get(0).getContext();
                    style.express_time = dataBeans.get(0).getTime();
                    DwStyleFiles.updateStyle(DwStyleFiles.fillExpressContent(style));
                    TextWidget.updateWidget(ExpressService.this, AppWidgetManager.getInstance(ExpressService.this), style.widget_id);
                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onFinish() {
                    // The job ends when the last of its requests is done.
                    if (--running[0] == 0) {
                        jobFinished(jobParameters, false);
                    }
                }
            });
        }
        // false when every style was skipped, for example when all have express_com null or "(无)",
        // so the job ends at once and is not left waiting.
        return running[0] > 0;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the system is not retried.
        return false;
    }
}
