/*
 * Response metadata: a success check on status 200 and an expiry check against the device clock.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Metadata implements Serializable {
    @SerializedName("expire_time_gmt")
    public long expireTimeGmt;
    @SerializedName("status_code")
    public int statusCode;

    public boolean isExpired() {
        long currTime = System.currentTimeMillis();
        // The expiry is in seconds and the clock in milliseconds, so 1000 s compares as 1,000,000
        // ms.
        return currTime >= (expireTimeGmt * 1000);
    }

    public boolean isSuccess() {
        return statusCode == 200;
    }
}
