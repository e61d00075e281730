/*
 * Gson model of one day of the daily forecast, with separate day and night parts. Each part
 * shortens its phrase through WeatherUtils and formats its wind speed as text.
 */
package com.miberen.weather.model;

import com.google.gson.annotations.SerializedName;
import com.miberen.weather.util.WeatherUtils;

import java.io.Serializable;

public class DailyForecast implements Serializable {

    @SerializedName("dow")
    public String dayOfWeek;

    @SerializedName("num")
    public Integer dayNum;

    @SerializedName("metric")
    public Metric metric;

    @SerializedName("fcst_valid_local")
    public String validDate;

    @SerializedName("sunrise")
    public String sunrise;

    @SerializedName("sunset")
    public String sunset;

    /**
     * day weather
     */
    @SerializedName("day")
    public DayPart day;

    /**
     * night weather
     */
    @SerializedName("night")
    public DayPart night;

    public class DayPart implements Serializable {
        @SerializedName("phrase_32char")
        public String phrase;

        @SerializedName("uv_desc")
        public String uvDesc;

        @SerializedName("wdir_cardinal")
        public String windDirection;

        @SerializedName("wspd")
        public Integer windSpeed;

        /**
         * Appends the unit to the raw number, so 12 becomes "12km/h".
         */
        public String getWindSpeed() {
            return windSpeed + "km/h";
        }

        public String getPhrase() {
            return WeatherUtils.shortenWeatherName(phrase);
        }
    }

    /**
     * Day numbers 1 and 2 get fixed labels; any other day shows the dayOfWeek text from the
     * response.
     */
    public String getDisplayName() {
        if (dayNum == 1) {
            return "今天";
        } else if (dayNum == 2) {
            return "明天";
        }
        return dayOfWeek;
    }
}
