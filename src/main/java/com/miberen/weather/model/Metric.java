/*
 * Gson model of metric readings shared by observations and forecasts; boxed types leave absent
 * JSON fields null.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Metric implements Serializable {

    @SerializedName("temp")
    public Integer temp;

    @SerializedName("feels_like")
    public Float feelsLike;

    @SerializedName("min_temp")
    public Integer minTemp;

    @SerializedName("max_temp")
    public Integer maxTemp;

    /**
     * wind speed
     */
    @SerializedName("wspd")
    public Float windSpeed;

    /**
     * visibility
     */
    @SerializedName("vis")
    public Float visibility;

    /**
     * Total precipitation
     */
    @SerializedName("precip_total")
    public Float precipTotal;

    /**
     * percentage of precipitation
     */
    @SerializedName("pop")
    public Integer precipChance;
}
