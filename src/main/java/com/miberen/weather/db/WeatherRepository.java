/*
 * Loads weather for a city as LiveData: a valid cached response is emitted at once, then a
 * Retrofit request by latitude and longitude replaces it with the network result, or with null on
 * failure. Non-null bodies are written back to WeatherCache, and both callbacks call
 * LoadingDialog.dismiss.
 */
package com.miberen.weather.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.miberen.weather.db.api.WeatherApi;
import com.miberen.weather.db.cache.WeatherCache;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.network.ApiClient;
import com.miberen.weather.util.LoadingDialog;

public class WeatherRepository {
    private static WeatherRepository instance;

    private WeatherRepository() {
    }

    public static WeatherRepository getInstance() {
        if (instance == null)
            instance = new WeatherRepository();
        return instance;
    }

    /**
     * setValue for the cached entry runs synchronously, so this must be called on the main thread;
     * observers that attach later still receive the latest value.
     */
    public LiveData<WeatherResponse> loadWeather(City city) {
        final MutableLiveData<WeatherResponse> liveData = new MutableLiveData<>();
        final WeatherResponse weather = WeatherCache.getWeather(city);

        // Show cached weather first, then refresh from the network
        if (weather != null && weather.isValid())
            liveData.setValue(weather);

        WeatherApi service = ApiClient.create(WeatherApi.class);
        service.fetchWeather(city.latitude, city.longitude)
                .enqueue(new Callback<WeatherResponse>() {
                    @Override
                    public void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> response) {
                        LoadingDialog.dismiss();

                        Log.log("WeatherRepository -> onResponse");
                        // A response without a body, such as an error status, also emits null,
                        // replacing any cached value shown earlier.
                        liveData.setValue(response.body());
                        if (response.body() != null)
                            WeatherCache.putWeather(city, response.body());
                    }

                    @Override
                    public void onFailure(Call<WeatherResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        Log.log("WeatherRepository -> onFailure");
                        // Observers get null on network errors as well, so they must treat null as
                        // no data.
                        liveData.setValue(null);
                    }
                });

        return liveData;
    }
}
