/*
 * Top-level Gson model of one weather reply, holding metadata, hourly, daily and current
 * conditions. The accessors return an empty list or null when a section is missing. Today's
 * forecast is found by comparing dates, and night is judged from its sunrise and sunset.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;
import com.miberen.weather.log.Log;
import com.miberen.weather.util.TimeUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherResponse implements Serializable {

    @SerializedName("metadata")
    public Metadata metadata;

    @SerializedName("fcsthourly24short")
    public HourlyWrapper hourly;

    @SerializedName("fcstdaily10short")
    public DailyWrapper daily;

    @SerializedName("conditionsshort")
    public ConditionsWrapper conditions;

    /**
     * Depends only on metadata: a 200 status counts as valid even when the forecast sections are
     * absent.
     */
    public boolean isValid() {
        return metadata != null && metadata.isSuccess();
    }

    public List<DailyForecast> getDailyForecasts() {
        return daily != null ? daily.forecasts : new ArrayList<DailyForecast>();
    }

    public Observation getObservation() {
        return conditions != null ? conditions.observation : null;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourly != null ? hourly.forecasts : new ArrayList<HourlyForecast>();
    }

    public class ConditionsWrapper implements Serializable {
        @SerializedName("observation")
        public Observation observation;
    }

    public class HourlyWrapper implements Serializable {
        @SerializedName("forecasts")
        public ArrayList<HourlyForecast> forecasts;
    }

    public class DailyWrapper implements Serializable {
        @SerializedName("forecasts")
        public ArrayList<DailyForecast> forecasts;
    }

    /**
     * Formats the device's local date as yyyy-MM-dd and returns the first daily entry whose
     * validDate starts with it; null when no entry matches.
     */
    public DailyForecast getTodayForecast() {
        Date date = new Date();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        List<DailyForecast> dailyForecasts = getDailyForecasts();
        for (DailyForecast daily : dailyForecasts) {
            if (daily.validDate.startsWith(currentDate)) {
                return daily;
            }
        }
        return null;
    }

    /**
     * True before today's sunrise or after today's sunset. It is false when there is no entry for
     * today or when parsing throws.
     */
    public boolean isNight() {
        try {
            DailyForecast todayForecast = getTodayForecast();
            if (null != todayForecast) {
                long riseTimestamp = TimeUtil.parseToMillis(todayForecast.sunrise);
                long sunsetTimestamp = TimeUtil.parseToMillis(todayForecast.sunset);
                long curTimestamp = System.currentTimeMillis();
                Log.debug("isNight" + "riseTimestamp:" + riseTimestamp);
                Log.debug("isNight" + "sunsetTimestamp:" + sunsetTimestamp);
                Log.debug("isNight" + "curTimestamp:" + curTimestamp);
                return (curTimestamp < riseTimestamp) || (curTimestamp > sunsetTimestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * A missing metadata section counts as needing a refresh, just like expired data.
     */
    public boolean needsRefresh() {
        return metadata == null || metadata.isExpired();
    }
}
