/*
 * Keeps one lazily created repository that routes all city reads, searches, saves and selection
 * changes through a single CityDao fetched once in the constructor. selectCity and deselectCity
 * change the passed City in place, then write it back by its id, so the caller's object and the
 * stored row agree afterwards.
 */
package com.miberen.weather.db;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.miberen.weather.db.dao.CityDao;
import com.miberen.weather.db.entry.City;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class CityRepository {
    private static CityRepository instance;
    private CityDao cityDao;

    private CityRepository() {
        WeatherDatabase database = WeatherDatabase.getInstance();
        cityDao = database.cityDao();
    }

    public static CityRepository getInstance() {
        if (instance == null)
            instance = new CityRepository();
        return instance;
    }

    public List<City> searchCities(String condition) {
        Objects.requireNonNull(cityDao);
        return cityDao.searchCities(condition);
    }

    public List<City> getAllCities() {
        Objects.requireNonNull(cityDao);
        return cityDao.getAllCities();
    }

    public void saveCities(List<City> cities) {
        Objects.requireNonNull(cityDao);
        cityDao.insertCities(cities);
    }

    public LiveData<List<City>> getSelectedCitiesLive() {
        return cityDao.getSelectedCities();
    }

    /**
     * Sets the flag to 1 and stamps the current time, which getSelectedCities sorts by in
     * ascending order.
     */
    public void selectCity(@NonNull City city) {
        city.selected = 1;
        city.selectedDate = new Date();
        cityDao.updateCity(city);
    }

    /**
     * Only the flag changes; selectedDate keeps its last value.
     */
    public void deselectCity(@NonNull City city) {
        city.selected = 0;
        cityDao.updateCity(city);
    }
}
