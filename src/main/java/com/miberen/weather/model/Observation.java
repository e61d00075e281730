/*
 * Gson model of the current observation. The phrase getter shortens the text, and the time getter
 * converts it for millisecond-based formatting.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;
import com.miberen.weather.util.WeatherUtils;

import java.io.Serializable;

public class Observation implements Serializable {
    @SerializedName("valid_time_gmt")
    public long validTimeGmt;

    @SerializedName("wx_phrase")
    public String phrase;

    @SerializedName("wx_icon")
    public Integer iconCode;

    @SerializedName("rh")
    public Integer humidity;

    @SerializedName("wdir_cardinal")
    public String windDirection;

    @SerializedName("metric")
    public Metric metric;

    public String getPhrase() {
        return WeatherUtils.shortenWeatherName(phrase);
    }

    public long getValidTimeMillis() {
        // The GMT time is in seconds; 1,000 becomes 1,000,000 ms.
        return validTimeGmt * 1000;
    }
}
