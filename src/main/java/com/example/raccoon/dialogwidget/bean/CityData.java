/*
 * Holder for a city search reply: a list of HeWeather6Bean entries, each with a status string and
 * a list of BasicBean whose location is a matching place name. It has no setters, so its fields
 * are filled by deserialization.
 */
package com.example.raccoon.dialogwidget.bean;

import java.util.List;

/**
 * 城市搜索的返回数据
 */
public class CityData {
    private List<HeWeather6Bean> HeWeather6;

    public List<HeWeather6Bean> getHeWeather6() {
        return HeWeather6;
    }

    public static class HeWeather6Bean {
        private String status;
        private List<BasicBean> basic;

        public String getStatus() {
            return status;
        }

        public List<BasicBean> getBasic() {
            return basic;
        }

        public static class BasicBean {
            private String location;

            public String getLocation() {
                return location;
            }
        }
    }
}
