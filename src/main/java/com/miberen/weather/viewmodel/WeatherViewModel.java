/*
 * Exposes one weather LiveData that follows whichever city was loaded last. loadWeather asks the
 * repository for that city's LiveData, detaches the previous source and attaches the new one.
 * After that, updates for an earlier city no longer reach observers.
 */
package com.miberen.weather.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.Nullable;

import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.db.WeatherRepository;
import com.miberen.weather.db.entry.City;

public class WeatherViewModel extends ViewModel {

    private MediatorLiveData<WeatherResponse> weather;

    private LiveData<WeatherResponse> weatherSource;

    public WeatherViewModel() {
        weather = new MediatorLiveData<>();
    }

    public LiveData<WeatherResponse> getWeather() {
        return weather;
    }

    public void loadWeather(City city) {
        LiveData<WeatherResponse> weatherLive = WeatherRepository.getInstance().loadWeather(city);
        // Without this removal the mediator would keep forwarding the old city's updates alongside
        // the new ones. If the repository returns the same LiveData instance again, removing it
        // first also lets addSource accept it with the new observer.
        if (weatherSource != null) {
            weather.removeSource(weatherSource);
        }
        weatherSource = weatherLive;
        weather.addSource(weatherLive, new Observer<WeatherResponse>() {
            @Override
            public void onChanged(@Nullable WeatherResponse w) {
                weather.setValue(w);
            }
        });
    }
}
