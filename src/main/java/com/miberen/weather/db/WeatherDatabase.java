/*
 * Declares the database type that exposes the city DAO; getInstance builds a database named
 * "xnye_weather" on the application context on each call.
 */
package com.miberen.weather.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.miberen.weather.WeatherApplication;
import com.miberen.weather.db.dao.CityDao;

public abstract class WeatherDatabase extends RoomDatabase {

    public abstract CityDao cityDao();

    static public WeatherDatabase getInstance() {
        return Room.databaseBuilder(WeatherApplication.getInstance(), WeatherDatabase.class, "xnye_weather")
                .build();
    }
}
