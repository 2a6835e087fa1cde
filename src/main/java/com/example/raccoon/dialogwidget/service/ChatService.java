/*
 * Job that, for every saved style of widget type 5, sends two GET requests tagged with the style's
 * widget_id, one to otherChatUrl and one to otherNickUrl. Each good reply is parsed as ResultData,
 * its data as ChatData, and the values are written into a freshly loaded style before the widget
 * is redrawn. A shared one-element counter tracks requests in flight: onStartJob returns true
 * while any are pending, and the onFinish that brings it to zero calls jobFinished. UpdateThrottle
 * stops the job when it already ran within the last minute.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.util.Log;

import com.example.raccoon.dialogwidget.appwidget.ChatWidget;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.ChatData;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.ResultData;
import com.example.raccoon.dialogwidget.constants.ApiUrls;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 聊天组件(type 5)：取回聊天对象的最新消息和昵称
 */
public class ChatService extends JobService {
    private static final String TAG = ChatService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "onStartJob: ");
        if (UpdateThrottle.tooSoon(this, jobParameters, "chat_update_time")) {
            return false;
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(5);
        // An array so that the anonymous listeners can change it; each fetch adds one before
        // starting its request, and each onFinish takes one off.
        int[] running = {0};
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            fetch(ApiUrls.otherChatUrl, entry.getValue(), jobParameters, running);
            fetch(ApiUrls.otherNickUrl, entry.getValue(), jobParameters, running);
        }
        // With no type-5 styles nothing was started, so false tells the system the job is already
        // done; true keeps it alive until jobFinished is called.
        return running[0] > 0;
    }

    private void fetch(final String url, DwStyle style, final JobParameters jobParameters, final int[] running) {
        running[0]++;
        // widget_id is passed as the extra, so that onResult can reload the latest style by id
        // instead of using the copy from the start of the job.
        HttpUtils.get(url, null, style.widget_id, new DataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String result, Object extra) {
                ResultData resultData = ResultData.parse(result);
                // A reply that cannot be read or has a nonzero code is dropped silently; onFinish
                // still counts the request down.
                if (resultData == null || resultData.code != 0) {
                    return;
                }
                ChatData chatData = new Gson().fromJson(resultData.data, ChatData.class);
                // 两个请求各自回来，重新读取样式，以免覆盖另一个请求刚写入的内容
                DwStyle style = DwStyleFiles.loadStyle((Integer) extra);
                if (chatData == null || style == null) {
                    return;
                }
                // url tells the two replies apart: the chat reply fills other_content and
                // other_chat_send_time, and the nick reply fills only other_nick.
                if (url.equals(ApiUrls.otherChatUrl)) {
                    style.other_content = chatData.getOther_chat_content();
                    style.other_chat_send_time = chatData.getUpdate_time();
                } else {
                    style.other_nick = chatData.getOther_nick();
                }
                DwStyleFiles.updateStyle(style);
                ChatWidget.updateChatWidget(ChatService.this, AppWidgetManager.getInstance(ChatService.this), style.widget_id);
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFinish() {
                // The job ends when the last of its requests is done.
                if (--running[0] == 0) {
                    // false asks for no reschedule; the next run comes from the periodic or manual
                    // schedule.
                    jobFinished(jobParameters, false);
                }
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a job stopped by the system is not retried.
        return false;
    }
}
