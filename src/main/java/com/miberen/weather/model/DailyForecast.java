package com.miberen.weather.model;

import com.a.a.a.c_2;
import com.miberen.weather.util.WeatherUtils;

import java.io.Serializable;

public class DailyForecast implements Serializable {

    @c_2(a = "dow")
    public String dayOfWeek;

    @c_2(a = "num")
    public Integer dayNum;

    @c_2(a = "metric")
    public Metric metric;

    @c_2(a = "fcst_valid_local")
    public String validDate;

    @c_2(a = "sunrise")
    public String sunrise;

    @c_2(a = "sunset")
    public String sunset;

    /**
     * day weather
     */
    @c_2(a = "day")
    public DayPart day;

    /**
     * night weather
     */
    @c_2(a = "night")
    public DayPart night;

    public class DayPart implements Serializable {
        @c_2(a = "phrase_32char")
        public String phrase;

        @c_2(a = "uv_desc")
        public String uvDesc;

        public String getPhrase() {
            return WeatherUtils.shortenWeatherName(phrase);
        }
    }

    public String getDisplayName() {
        if (dayNum == 1) {
            return "今天";
        } else if (dayNum == 2) {
            return "明天";
        }
        return dayOfWeek;
    }
}
