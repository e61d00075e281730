package com.miberen.weather.model;

import com.a.a.a.c_2;

import java.io.Serializable;

public class Metadata implements Serializable {
    @c_2(a = "expire_time_gmt")
    public long expireTimeGmt;
    @c_2(a = "status_code")
    public int statusCode;

    public boolean isExpired() {
        long currTime = System.currentTimeMillis();
        return currTime >= (expireTimeGmt * 1000);
    }

    public boolean isSuccess() {
        return statusCode == 200;
    }
}
