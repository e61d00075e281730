/*
 * Builds the full city list from the bundled china_citys.json asset. The file is walked as
 * provinces, then cities, then counties. Each county becomes one City that carries its province
 * and city names, and it is marked hot when its city name is in a fixed set. Only counties whose
 * City passes isValid are kept.
 */
package com.miberen.weather.model;

import com.miberen.weather.WeatherApplication;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.util.AssetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityList {
    private static String[] HOT_CITY_NAMES = {"北京", "上海", "深圳", "广州", "杭州", "南京", "西安",
            "武汉", "青岛", "长沙", "成都", "重庆", "石家庄", "天津", "南昌", "沈阳"};

    /**
     * Built once at class load from HOT_CITY_NAMES, for constant-time lookups in createCity.
     */
    private static Set<String> HOT_CITY_SET = new HashSet<>(Arrays.asList(HOT_CITY_NAMES));

    public static List<City> loadCities() {
        String json = AssetUtil.readAsset(WeatherApplication.getInstance(), "china_citys.json");
        List<City> cityList = new ArrayList<>();
        // Any exception, such as a province without a city array, is logged and ends the whole
        // parse; the counties added before it are still returned.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObject = jsonArray.optJSONObject(i);
                String provinceName = provinceObject.optString("name");
                JSONArray cityArray = provinceObject.getJSONArray("city");

                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.optJSONObject(j);
                    String cityName = cityObject.optString("name");
                    JSONArray areaArray = cityObject.optJSONArray("county");

                    for (int k = 0; k < areaArray.length(); k++) {
                        JSONObject areaObject = areaArray.optJSONObject(k);
                        String code = areaObject.optString("code");
                        String countyNameEn = areaObject.optString("name_en");
                        String countyName = areaObject.optString("name");
                        double longitude = areaObject.optDouble("longitude");
                        double latitude = areaObject.optDouble("latitude");
                        City c = createCity(code, provinceName, cityName, countyName, countyNameEn,
                                latitude, longitude);
                        if (c.isValid()) {
                            cityList.add(c);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e.getMessage());
        }
        return cityList;
    }

    private static City createCity(String code, String provinceName, String cityName, String countyName,
                                   String countyNameEn, double latitude, double longitude) {
        City c = new City();
        c.code = code;
        c.province = provinceName;
        c.cityName = cityName;
        c.county = countyName;
        c.countryEn = countyNameEn;
        c.latitude = latitude;
        c.longitude = longitude;
        // Matched on the city name, not the county, so every county under a hot city gets 1; a
        // county under 杭州, for example, is hot.
        c.hot = HOT_CITY_SET.contains(cityName) ? 1 : 0;
        return c;
    }
}
