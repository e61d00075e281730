package com.miberen.weather.model;

import com.a.a.a.c_2;

import java.io.Serializable;

public class HourlyForecast implements Serializable {

    @c_2(a = "fcst_valid_local")
    public String validDate;

    @c_2(a = "metric")
    public Metric metric;

    /**
     * percentage of precipitation
     */
    @c_2(a = "pop")
    public String precipChance;

    @c_2(a = "uv_desc")
    public String uvDesc;
}
