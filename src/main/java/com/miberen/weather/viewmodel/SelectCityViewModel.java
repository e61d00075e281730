/*
 * Holds the selected-city list as one shared instance, fed by a repository LiveData and changed by
 * add and remove calls. The constructor calls loadCities, which fetches the LiveData on a
 * background task and then attaches it to the MediatorLiveData on the main thread. Observers see
 * no value until that attach happens. addCity and removeCity write to the repository on a
 * background executor, and the new list reaches observers only through that attached source.
 */
package com.miberen.weather.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.miberen.weather.WeatherApplication;
import com.miberen.weather.db.CityRepository;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.util.TaskRunner;

import java.util.List;

public class SelectCityViewModel extends AndroidViewModel {

    private MediatorLiveData<List<City>> cities;
    /**
     * Created lazily in getInstance and never cleared, so the Application passed on the first call
     * is the one kept.
     */
    private static SelectCityViewModel instance;

    private SelectCityViewModel(@NonNull Application application) {
        super(application);
        if (cities == null) {
            cities = new MediatorLiveData<>();
            loadCities();
        }
    }

    public static SelectCityViewModel getInstance(@NonNull Application application) {
        if (instance == null) {
            instance = new SelectCityViewModel(application);
        }
        return instance;
    }

    public MutableLiveData<List<City>> getCities() {
        return cities;
    }

    private void loadCities() {
        AsyncTask task = new AsyncTask<Void, Void, LiveData<List<City>>>() {
            @Override
            protected LiveData<List<City>> doInBackground(Void... voids) {
                return CityRepository.getInstance().getSelectedCitiesLive();
            }

            @Override
            protected void onPostExecute(LiveData<List<City>> liveData) {
                super.onPostExecute(liveData);
                // Forwards every emission of the repository LiveData, including a null list, to
                // the mediator. addSource runs here in onPostExecute, on the main thread.
                cities.addSource(liveData, new Observer<List<City>>() {
                    @Override
                    public void onChanged(@Nullable List<City> cityList) {
                        cities.setValue(cityList);
                    }
                });
            }
        };
        TaskRunner.execute(task, new Void[0]);
    }

    /**
     * 添加可切换城市
     */
    public boolean addCity(final City city) {
        // Checks the last emitted list. Before the first emission the value is null and the add is
        // allowed. With 10 or more cities the method returns false and queues nothing.
        List<City> cities = this.cities.getValue();
        if (cities != null && cities.size() >= 10) {
            return false;
        }
        WeatherApplication.getInstance().getAppExecutor().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CityRepository.getInstance().selectCity(city);
            }
        });
        // True means the write was queued, not that it finished; the list updates later through
        // the repository LiveData.
        return true;
    }

    /**
     * 移除城市
     */
    public void removeCity(final City city) {
        WeatherApplication.getInstance().getAppExecutor().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                CityRepository.getInstance().deselectCity(city);
            }
        });
    }
}
