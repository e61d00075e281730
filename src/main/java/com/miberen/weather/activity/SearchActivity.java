/*
 * Adds a city: what is typed in the search box is looked up in the city table, and a tapped result
 * is selected through SelectCityViewModel. The result is RESULT_OK once a city was added.
 */
package com.miberen.weather.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.miberen.weather.R;
import com.miberen.weather.adapter.SearchCityAdapter;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.viewmodel.SearchViewModel;
import com.miberen.weather.viewmodel.SelectCityViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加城市
 */
public class SearchActivity extends BaseActivity {

    /**
     * Kept in a field because the text watcher calls search on it long after onCreate has
     * returned.
     */
    private SearchViewModel viewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The adapter starts empty and is filled by the observer below; a tapped row comes back
        // through CitySelectListener into addCity.
        final SearchCityAdapter adapter = new SearchCityAdapter(this, new ArrayList<City>());
        adapter.setListener(new SearchCityAdapter.CitySelectListener() {
            @Override
            public void onCitySelected(City city) {
                addCity(city);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // ViewModelProviders scopes the model to this activity, so it and its results survive a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        // With this activity as owner, results are delivered only while the screen is started, and
        // observing ends when it is destroyed.
        viewModel.getResults().observe(this, new Observer<List<City>>() {
            @Override
            public void onChanged(@Nullable List<City> cities) {
                adapter.updateCities(cities);
            }
        });

        EditText searchText = findViewById(R.id.et_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding blanks are trimmed, and an empty or blank box starts no search, so
                // the list keeps what it last showed.
                String key = s.toString().trim();
                if (!TextUtils.isEmpty(key)) {
                    // Every change of the text runs a new search: typing "abc" searches "a", "ab",
                    // then "abc".
                    viewModel.search(key);
                }
            }
        });
    }

    private void addCity(City city) {
        // The shared SelectCityViewModel's addCity returns false when it refuses the city; the
        // tests expect that once ten cities are selected.
        if (SelectCityViewModel.getInstance(getApplication()).addCity(city)) {
            // RESULT_OK tells the calling city list that a city was added; on refusal the screen
            // stays open and sets no result.
            setResult(RESULT_OK);
            finish();
        } else {
            // The toast about the city limit is the only sign of a refusal.
            showToast("最多只能添加10个城市");
        }
    }
}
