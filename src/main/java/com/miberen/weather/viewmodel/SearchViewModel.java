/*
 * Runs a city search off the main thread and publishes the matches through the LiveData returned
 * by getResults. Each search call starts its own AsyncTask through TaskRunner. The result is set
 * in onPostExecute, which AsyncTask runs on the main thread, so setValue is allowed there. Earlier
 * searches are not cancelled, so whichever task finishes last sets the value.
 */
package com.miberen.weather.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.AsyncTask;

import com.miberen.weather.db.CityRepository;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.util.TaskRunner;

import java.util.List;

public class SearchViewModel extends ViewModel {

    private MutableLiveData<List<City>> results = new MutableLiveData<>();

    public MutableLiveData<List<City>> getResults() {
        return results;
    }

    public void search(String key) {
        AsyncTask task = new AsyncTask<String, Void, List<City>>() {
            @Override
            protected List<City> doInBackground(String... strings) {
                String key = strings[0];
                return CityRepository.getInstance().searchCities(key);
            }

            @Override
            protected void onPostExecute(List<City> list) {
                super.onPostExecute(list);
                results.setValue(list);
            }
        };
        TaskRunner.execute(task, new String[]{key});
    }
}
