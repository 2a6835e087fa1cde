/*
 * Refreshes weather for each text-widget style of type 2 that has a city set, at most once a
 * minute, through "weather_update_time" in the "time" preferences. Each qualifying style sends a
 * GET request to WEATHER_URL with its city as the weaid parameter. The style itself is passed as
 * the extra, so the callback can fill in weather text, save the style and redraw that one
 * TextWidget. A shared counter of outstanding requests lets the last onFinish end the job.
 */
package com.example.raccoon.dialogwidget.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.example.raccoon.dialogwidget.appwidget.TextWidget;
import com.example.raccoon.dialogwidget.base.DataListener;
import com.example.raccoon.dialogwidget.bean.DwStyle;
import com.example.raccoon.dialogwidget.bean.WeatherData;
import com.example.raccoon.dialogwidget.util.DwStyleFiles;
import com.example.raccoon.dialogwidget.util.HttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeatherService extends JobService {
    /**
     * The query string carries app, appkey, sign and format; HttpUtils.get adds weaid from the
     * values map.
     */
    public static final String WEATHER_URL = "http://api.k780.com:88/?app=weather.today&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("WeatherService", "onStartJob: ");
        SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Milliseconds since the last refresh; a missing stamp reads as 0, so the first run always
        // refreshes.
        long elapsed = new Date().getTime() - preferences.getLong("weather_update_time", 0);
        Log.i("WeatherService", "onStartJob: " + elapsed);
        // A future stamp is reset to now and the refresh proceeds.
        if (elapsed < 0) {
            editor.remove("weather_update_time");
            editor.putLong("weather_update_time", new Date().getTime());
            editor.commit();
        } else if (elapsed >= 0 && elapsed < 60 * 1000) {
            // Within 60000 ms of the last run the job stops; the wait notice goes out only if the
            // extra Update_Wait_Tip is 1.
            if (jobParameters.getExtras().getInt("Update_Wait_Tip", 0) == 1) {
                sendBroadcast(new Intent(this, HMUpdateReceiver.class).setAction("Update_Wait_Tip"));
            }
            return false;
        } else {
            editor.putLong("weather_update_time", new Date().getTime());
            editor.commit();
        }
        Map<Integer, DwStyle> map = DwStyleFiles.loadStyles(2);
        final int[] running = {0};
        for (Map.Entry<Integer, DwStyle> entry : map.entrySet()) {
            Map<String, String> values = new HashMap<>();
            // Styles with an empty or null city name are skipped before the counter increases, so
            // none of their onFinish calls is awaited. If none have a city, the method returns
            // false.
            if (TextUtils.isEmpty(entry.getValue().city_name)) {
                continue;
            }
            // The city name sent here is overwritten on success with the city name from the
            // result, so later runs query with that value.
            values.put("weaid", entry.getValue().city_name);
            running[0]++;
            HttpUtils.get(WEATHER_URL, values, entry.getValue(), new DataListener() {

                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String response, Object extra) {
                    WeatherData data = new Gson().fromJson(response, WeatherData.class);

                    // Only a success field of "1" updates the style; any other value leaves it
                    // unchanged.
                    if (data.getSuccess().equals("1")) {
                        DwStyle style = (DwStyle) extra;
                        WeatherData.ResultBean result = data.getResult();
                        // fillWeatherContent writes the weather text into style.content, which is
                        // logged on the next line.
                        DwStyleFiles.fillWeatherContent(style, result);
                        Log.i("WeatherService", "onResultData: 天气" + style.content);
                        style.city_name = result.getCitynm();
                        DwStyleFiles.updateStyle(style);
                        // Only the widget of the style just saved is redrawn.
                        TextWidget.updateWidget(WeatherService.this, AppWidgetManager.getInstance(WeatherService.this), style.widget_id);
                    }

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
        // true keeps the job running until its requests are done and onFinish calls jobFinished.
        return running[0] > 0;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // false: no reschedule after the system stops the job.
        return false;
    }
}
