/*
 * Checks the rules in WeatherResponse and WeatherUtils that a page relies on: day or night,
 * background, icon, expiry and phrase shortening. It uses answers built by response from a JSON
 * string, each holding one observation and one daily forecast dated today. The forecast's sunrise
 * and sunset are set relative to the current time. WeatherPageTest reuses the same builder to push
 * known answers into a page. Several tests change one field of a fresh answer, such as the
 * forecast date, status code, icon, metadata or conditions, and check how the rule falls back.
 */
package com.miberen.weather;

import com.google.gson.Gson;
import com.miberen.weather.background.WeatherBackground.Background;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.WeatherUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules a page's weather rests on: day or night, background, icon, expiry, phrase.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /** A valid answer whose today has sunrise and sunset the given hours from now. */
    static WeatherResponse response(int icon, int temp, int sunriseHours, int sunsetHours, int expiresInSeconds) {
        // Sun times are whole-hour offsets from now, so the day or night result does not depend on
        // when the test runs. For example, sunrise at −2 and sunset at +2 put now between them,
        // which is day.
        long now = System.currentTimeMillis();
        // The Z pattern writes a numeric zone offset, the same form as the forecast's
        // fcst_valid_local value.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // Today's date in the default zone becomes the forecast's valid date, so this forecast
        // counts as today's.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        // expire_time_gmt is in seconds: now / 1000 + expiresInSeconds, so −1 means it expired a
        // second ago. Feels-like is temp − 2, and max and min are temp ± 3; for example, −7 gives
        // −9, −4 and −10.
        String json = "{\"metadata\":{\"status_code\":200,\"expire_time_gmt\":" + (now / 1000 + expiresInSeconds) + "},"
                + "\"conditionsshort\":{\"observation\":{\"valid_time_gmt\":" + now / 1000 + ",\"wx_phrase\":\"小雪\","
                + "\"wx_icon\":" + icon + ",\"rh\":80,\"wdir_cardinal\":\"北\",\"metric\":{\"temp\":" + temp
                + ",\"feels_like\":" + (temp - 2) + ",\"wspd\":10,\"vis\":5,\"precip_total\":1}}},"
                + "\"fcstdaily10short\":{\"forecasts\":[{\"num\":1,\"fcst_valid_local\":\"" + today + "T07:00:00+0800\","
                + "\"sunrise\":\"" + local.format(new Date(now + sunriseHours * HOUR)) + "\","
                + "\"sunset\":\"" + local.format(new Date(now + sunsetHours * HOUR)) + "\","
                + "\"day\":{\"wspd\":10,\"wdir_cardinal\":\"北\"},\"metric\":{\"max_temp\":" + (temp + 3) + ",\"min_temp\":" + (temp - 3) + "}}]}}";
        return new Gson().fromJson(json, WeatherResponse.class);
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    @Test
    public void nightIsBeforeSunriseOrAfterSunsetOfToday() {
        // Offsets (−2, 2) put now between sunrise and sunset, which is day; (−12, −1) put it after
        // sunset, and (1, 12) before sunrise, which are both night.
        assertFalse(response(32, 20, -2, 2, 600).isNight());
        assertTrue(response(32, 20, -12, -1, 600).isNight());
        assertTrue(response(32, 20, 1, 12, 600).isNight());
        WeatherResponse noToday = response(32, 20, 1, 12, 600);
        // Dating the only forecast in the past leaves no forecast for today, and without today's
        // sun times the answer is not night.
        noToday.getDailyForecasts().get(0).validDate = "2000-01-01T07:00:00+0800";
        assertFalse(noToday.isNight());
    }

    @Test
    public void backgroundAndIconFollowConditionByDayAndNight() {
        WeatherResponse clearDay = response(32, 20, -2, 2, 600);
        WeatherResponse clearNight = response(32, 20, -12, -1, 600);
        assertEquals(Background.CLEAR_D, WeatherUtils.toBackground(clearDay));
        assertEquals(Background.CLEAR_N, WeatherUtils.toBackground(clearNight));
        assertEquals(R.mipmap.cond_icon_sun, WeatherUtils.getIconRes(clearDay));
        assertEquals(R.mipmap.cond_icon_sun_night, WeatherUtils.getIconRes(clearNight));
        assertEquals(Background.CLOUDY_N, WeatherUtils.toBackground(response(26, 20, -12, -1, 600)));
        assertEquals(R.mipmap.cond_icon_cloudy_night, WeatherUtils.getIconRes(response(26, 20, -12, -1, 600)));
        assertEquals(Background.SNOW_D, WeatherUtils.toBackground(response(14, -3, -2, 2, 600)));
        // The snow icon is checked with a night answer, while the snow background above is checked
        // by day.
        assertEquals(R.mipmap.cond_icon_lightsnow, WeatherUtils.getIconRes(response(14, -3, -12, -1, 600)));

        // An unknown icon code, a non-200 status, a null answer, a missing icon code or missing
        // conditions each fall back to the DEFAULT background and the not-available icon.
        WeatherResponse unknown = response(44, 20, -2, 2, 600);
        assertEquals(Background.DEFAULT, WeatherUtils.toBackground(unknown));
        assertEquals(R.mipmap.cond_icon_na, WeatherUtils.getIconRes(unknown));
        WeatherResponse failed = response(32, 20, -2, 2, 600);
        failed.metadata.statusCode = 500;
        assertEquals(Background.DEFAULT, WeatherUtils.toBackground(failed));
        assertEquals(R.mipmap.cond_icon_na, WeatherUtils.getIconRes(failed));
        assertEquals(Background.DEFAULT, WeatherUtils.toBackground(null));
        WeatherResponse noIcon = response(32, 20, -2, 2, 600);
        noIcon.getObservation().iconCode = null;
        WeatherResponse noConditions = response(32, 20, -2, 2, 600);
        noConditions.conditions = null;
        for (WeatherResponse lacking : new WeatherResponse[]{noIcon, noConditions}) {
            assertEquals(Background.DEFAULT, WeatherUtils.toBackground(lacking));
            assertEquals(R.mipmap.cond_icon_na, WeatherUtils.getIconRes(lacking));
        }
    }

    @Test
    public void anAnswerNeedsRefreshOnceExpiredOrWithoutMetadata() {
        // Expiry 600 s ahead is fresh and −1 s is already past; with no metadata there is no
        // expiry time, so the answer needs a refresh.
        assertFalse(response(32, 20, -2, 2, 600).needsRefresh());
        assertTrue(response(32, 20, -2, 2, -1).needsRefresh());
        WeatherResponse bare = response(32, 20, -2, 2, 600);
        bare.metadata = null;
        assertTrue(bare.needsRefresh());
    }

    @Test
    public void phrasesShortenToTheirLastTwoCharacters() {
        // Each pair fixes the expected short form; a phrase of two characters or fewer comes back
        // unchanged.
        assertEquals("晴", WeatherUtils.shortenWeatherName("大部晴朗"));
        assertEquals("多云", WeatherUtils.shortenWeatherName("局部多云"));
        assertEquals("小雨", WeatherUtils.shortenWeatherName("小雨"));
        assertEquals("雾", WeatherUtils.shortenWeatherName("雾"));
    }
}
