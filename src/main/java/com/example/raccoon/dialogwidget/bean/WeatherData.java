/*
 * Current-weather reply read by WeatherTextActivity: a success flag string and a ResultBean with
 * the city name, current temperature and current weather, all strings. The activity treats a null
 * result as a failure, even when success reports success.
 */
package com.example.raccoon.dialogwidget.bean;

/**
 * 实时天气，success为"1"表示成功
 */
public class WeatherData {
    private String success;
    private ResultBean result;

    public String getSuccess() {
        return success;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String citynm;
        private String temperature_curr;
        private String weather_curr;

        public String getCitynm() {
            return citynm;
        }

        public String getTemperature_curr() {
            return temperature_curr;
        }

        public String getWeather_curr() {
            return weather_curr;
        }
    }
}
