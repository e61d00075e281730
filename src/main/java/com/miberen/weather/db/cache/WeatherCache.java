/*
 * Holds up to 16 weather responses in a shared in-memory LruCache keyed by city coordinates,
 * evicting the least recently used entry.
 */
package com.miberen.weather.db.cache;

import android.util.LruCache;

import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.model.WeatherResponse;

public class WeatherCache {
    private static LruCache<String, WeatherResponse> cache = new LruCache<>(16);

    public static WeatherResponse getWeather(City city) {
        // Cached entries are keyed by the city's coordinates
        String key = "" + city.latitude + "," + city.longitude;
        Log.log("getWeather city=" + city.toString());
        return cache.get(key);
    }

    public static void putWeather(City city, WeatherResponse weather) {
        String key = "" + city.latitude + "," + city.longitude;
        Log.log("save weather city=" + city.toString());
        cache.put(key, weather);
    }
}
