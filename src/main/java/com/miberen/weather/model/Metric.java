package com.miberen.weather.model;

import com.a.a.a.c_2;

import java.io.Serializable;

public class Metric implements Serializable {

    @c_2(a = "temp")
    public Integer temp;

    @c_2(a = "feels_like")
    public Float feelsLike;

    @c_2(a = "min_temp")
    public Integer minTemp;

    @c_2(a = "max_temp")
    public Integer maxTemp;

    /**
     * wind speed
     */
    @c_2(a = "wspd")
    public Float windSpeed;

    /**
     * visibility
     */
    @c_2(a = "vis")
    public Float visibility;

    /**
     * Total precipitation
     */
    @c_2(a = "precip_total")
    public Float precipTotal;
}
