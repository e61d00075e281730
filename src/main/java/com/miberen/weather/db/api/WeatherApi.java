/*
 * The one Retrofit weather call: GET weather with latitude and longitude as query parameters, its
 * body parsed into a WeatherResponse.
 */
package com.miberen.weather.db.api;

import com.miberen.weather.model.WeatherResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherApi {
    @GET("weather")
    Call<WeatherResponse> fetchWeather(@Query("latitude") Double latitude, @Query("longitude") Double longitude);
}
