/*
 * Gson model of one hourly forecast entry. Unlike Metric, it keeps the precipitation chance as
 * text.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HourlyForecast implements Serializable {

    @SerializedName("fcst_valid_local")
    public String validDate;

    @SerializedName("metric")
    public Metric metric;

    /**
     * percentage of precipitation
     */
    @SerializedName("pop")
    public String precipChance;

    @SerializedName("uv_desc")
    public String uvDesc;
}
