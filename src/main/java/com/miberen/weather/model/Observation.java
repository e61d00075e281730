package com.miberen.weather.model;

import com.a.a.a.c_2;
import com.miberen.weather.util.WeatherUtils;

import java.io.Serializable;

public class Observation implements Serializable {
    @c_2(a = "valid_time_gmt")
    public long validTimeGmt;

    @c_2(a = "wx_phrase")
    public String phrase;

    @c_2(a = "wx_icon")
    public Integer iconCode;

    @c_2(a = "rh")
    public Integer humidity;

    @c_2(a = "wdir_cardinal")
    public String windDirection;

    @c_2(a = "metric")
    public Metric metric;

    public String getPhrase() {
        return WeatherUtils.shortenWeatherName(phrase);
    }

    public long getValidTimeMillis() {
        return validTimeGmt * 1000;
    }
}
