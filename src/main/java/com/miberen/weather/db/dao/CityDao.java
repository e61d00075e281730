/*
 * Lists the city-table operations; CityDaoImpl implements each one with SQL against the database.
 */
package com.miberen.weather.db.dao;

import android.arch.lifecycle.LiveData;

import com.miberen.weather.db.entry.City;

import java.util.List;

public interface CityDao {
    void insertCities(List<City> cities);

    void updateCity(City city);

    List<City> getAllCities();

    List<City> searchCities(String condition);

    LiveData<List<City>> getSelectedCities();
}
