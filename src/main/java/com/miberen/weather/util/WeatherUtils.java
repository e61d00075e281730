/*
 * Maps a WeatherResponse's observation icon code to a background enum and to an icon resource, and
 * shortens condition names for display. toBackground and getIconRes use the same guard: the
 * response is non-null and valid, and the observation and its iconCode are present. When that
 * guard fails, or the code is not listed, they fall back to DEFAULT or cond_icon_na. Both read
 * isNight from the same response to pick day or night variants. The two switches group codes
 * differently, so a code's background group and icon group need not match.
 */
package com.miberen.weather.util;

import android.text.TextUtils;

import com.miberen.weather.R;
import com.miberen.weather.background.WeatherBackground;
import com.miberen.weather.model.WeatherResponse;

public class WeatherUtils {

    /**
     * 根据天气数据返回背景
     */
    public static WeatherBackground.Background toBackground(WeatherResponse weather) {
        // Assigned on every branch, so a code outside the listed sets (for example 44, or any
        // negative value) reaches default and returns DEFAULT.
        WeatherBackground.Background background;
        // The checks run left to right, so getObservation is only called once weather is non-null
        // and valid. iconCode is a boxed value, which is why it is null-checked before being
        // unboxed into an int below.
        if (weather != null && weather.isValid() && weather.getObservation() != null && weather.getObservation().iconCode != null) {
            boolean isNight = weather.isNight();
            int code = weather.getObservation().iconCode;
            // Each group picks a day or night variant from isNight. For example, code 27 gives
            // CLOUDY_N when isNight is true and CLOUDY_D otherwise.
            switch (code) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 36:
                    background = isNight ? WeatherBackground.Background.CLEAR_N : WeatherBackground.Background.CLEAR_D;
                    break;
                case 5:
                case 6:
                case 7:
                case 10:
                case 17:
                case 18:
                case 35:
                    background = isNight ? WeatherBackground.Background.RAIN_SNOW_N : WeatherBackground.Background.RAIN_SNOW_D;
                    break;
                case 0:
                case 1:
                case 2:
                case 23:
                case 24:
                    background = isNight ? WeatherBackground.Background.WIND_N : WeatherBackground.Background.WIND_D;
                    break;
                case 3:
                case 4:
                case 37:
                case 38:
                case 39:
                case 40:
                case 45:
                case 47:
                case 8:
                case 9:
                case 11:
                case 12:
                    background = isNight ? WeatherBackground.Background.RAIN_N : WeatherBackground.Background.RAIN_D;
                    break;
                case 13:
                case 14:
                case 15:
                case 16:
                case 25:
                case 41:
                case 42:
                case 43:
                case 46:
                    background = isNight ? WeatherBackground.Background.SNOW_N : WeatherBackground.Background.SNOW_D;
                    break;
                case 19:
                case 20:
                    background = isNight ? WeatherBackground.Background.FOG_N : WeatherBackground.Background.FOG_D;
                    break;
                case 21:
                case 22:
                    background = isNight ? WeatherBackground.Background.HAZE_N : WeatherBackground.Background.HAZE_D;
                    break;
                case 26:
                case 27:
                case 28:
                    background = isNight ? WeatherBackground.Background.CLOUDY_N : WeatherBackground.Background.CLOUDY_D;
                    break;
                case 29:
                case 30:
                    background = isNight ? WeatherBackground.Background.OVERCAST_N : WeatherBackground.Background.OVERCAST_D;
                    break;
                // Unlisted codes ignore isNight, since DEFAULT has a single variant.
                default:
                    background = WeatherBackground.Background.DEFAULT;
            }
        }
        else {
            background = WeatherBackground.Background.DEFAULT;
        }
        return background;
    }

    /**
     * 根据天气数据返回图标
     */
    public static int getIconRes(WeatherResponse weather) {
        // Starts at the not-available icon, so that icon is returned when the guard below fails.
        int res = R.mipmap.cond_icon_na;
        if (weather != null && weather.isValid() && weather.getObservation() != null && weather.getObservation().iconCode != null) {
            boolean isNight = weather.isNight();
            int code = weather.getObservation().iconCode;
            // Only the sun and cloudy groups have night variants; every other group returns one
            // icon regardless of isNight. Code 6 gives the hail icon here, while toBackground puts
            // it in RAIN_SNOW. Codes 21 to 24 share the haze icon here, while toBackground splits
            // them between HAZE and WIND.
            switch (code) {
                case 31:
                case 32:
                case 33:
                case 34:
                case 36:
                    res = isNight ?
                            R.mipmap.cond_icon_sun_night : R.mipmap.cond_icon_sun;
                    break;
                case 5:
                case 7:
                case 17:
                case 18:
                    res = R.mipmap.cond_icon_sleet;
                    break;
                case 6:
                case 10:
                case 35:
                    res = R.mipmap.cond_icon_hail;
                    break;
                case 23:
                case 24:
                case 21:
                case 22:
                    res = R.mipmap.cond_icon_haze;
                    break;
                case 0:
                case 1:
                case 2:
                    res = R.mipmap.cond_icon_sand;
                    break;
                case 3:
                case 4:
                case 37:
                case 38:
                    res = R.mipmap.cond_icon_thundershower;
                    break;
                case 39:
                case 40:
                case 45:
                case 47:
                    res = R.mipmap.cond_icon_moderaterain;
                    break;
                case 8:
                case 9:
                case 11:
                case 12:
                    res = R.mipmap.cond_icon_lightrain;
                    break;
                case 41:
                case 46:
                case 13:
                case 14:
                case 15:
                case 16:
                case 25:
                case 42:
                case 43:
                    res = R.mipmap.cond_icon_lightsnow;
                    break;
                case 19:
                case 20:
                    res = R.mipmap.cond_icon_foggy;
                    break;
                case 26:
                case 27:
                case 28:
                    res = isNight ?
                            R.mipmap.cond_icon_cloudy_night : R.mipmap.cond_icon_cloudy;
                    break;
                case 29:
                case 30:
                    res = R.mipmap.cond_icon_overcast;
                    break;
                default:
                    res = R.mipmap.cond_icon_na;
            }
        }
        return res;
    }

    /**
     * “晴朗”->“晴”，其余超过两个字的取最后两个字
     */
    public static String shortenWeatherName(String name) {
        // Any name containing this two-character sequence becomes the single-character form, even
        // when other characters surround it. This test runs before the length rule, so such names
        // are never cut to their last two characters.
        if (!TextUtils.isEmpty(name) && name.contains("晴朗")) {
            name = "晴";
        }
        else if (!TextUtils.isEmpty(name) && name.length() > 2) {
            name = name.substring(name.length() - 2, name.length());
        }
        return name;
    }
}
