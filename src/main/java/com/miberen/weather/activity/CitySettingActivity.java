/*
 * Manages the saved cities. The location city arrives in a bundle and is shown first, with the
 * cities observed from SelectCityViewModel below it. Tapping a row returns that city's id as the
 * result. In edit mode rows can be deleted through the view model, and the floating button opens
 * the search screen. Start this screen through start() so the bundle sits under the key that
 * onCreate reads.
 */
package com.miberen.weather.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miberen.weather.R;
import com.miberen.weather.adapter.CityWeatherAdapter;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.util.DisplayUtils;
import com.miberen.weather.viewmodel.SelectCityViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * City setting activity
 */
public class CitySettingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CityWeatherAdapter adapter;
    private City currentCity;
    private FloatingActionButton fab;

    /**
     * Wraps the bundle under "INTENT_EXTRA_BUNDLE". The bundle must hold the location City under
     * "BUNDLE_EXTRA_LOCATION_CITY" for onCreate to have a first row.
     */
    public static void start(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, CitySettingActivity.class);
        intent.putExtra("INTENT_EXTRA_BUNDLE", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("城市管理");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requires the extras written by start(). Without them the bundle is null and
        // getSerializable throws.
        Bundle bundle = getIntent().getBundleExtra("INTENT_EXTRA_BUNDLE");
        currentCity = (City) bundle.getSerializable("BUNDLE_EXTRA_LOCATION_CITY");
        List<City> cities = new ArrayList<>();
        // Until the view model delivers a list, only the location city is shown.
        cities.add(currentCity);

        recyclerView = findViewById(R.id.recycle_view);
        adapter = new CityWeatherAdapter(this, cities);
        adapter.setListener(new CityWeatherAdapter.CityActionListener() {
            @Override public void onCityClick(City city) {
                Log.info(" onCityClick city=" + city.toString());
                returnSelectedCity(city);
            }

            @Override public void onCityDelete(City city) {
                Log.info(" onCityDelete city=" + city);
                deleteCity(city);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Converts 12dp to pixels and applies it to every side of every row, so
                // neighbouring rows sit 24dp apart.
                int space = DisplayUtils.dpToPx(CitySettingActivity.this, 12.0F);
                outRect.left = space;
                outRect.right = space;
                outRect.top = space;
                outRect.bottom = space;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        // Observed with this activity as owner, so updates stop once it is destroyed. Each update
        // rebuilds the rows through showCities.
        SelectCityViewModel.getInstance(getApplication()).getCities().observe(this, new Observer<List<City>>() {
            @Override public void onChanged(@Nullable List<City> cities) {
                onCitiesChanged(cities);
            }

            public void onCitiesChanged(@Nullable List<City> cities) {
                showCities(cities);
            }
        });
    }

    public void showCities(@NonNull List<City> cities) {
        if (cities != null) {
            // Copies the list so that inserting the location city at index 0 leaves the view
            // model's list unchanged. The adapter then refills its own list from this copy.
            List<City> citiesTmp = new ArrayList<>(cities);
            citiesTmp.add(0, currentCity);
            adapter.updateCities(citiesTmp);
        }
    }

    public void deleteCity(City city) {
        adapter.notifyDataSetChanged();
        // The row goes away once the view model publishes its updated list and showCities rebuilds
        // the adapter.
        SelectCityViewModel.getInstance(getApplication()).removeCity(city);
    }

    public void returnSelectedCity(City city) {
        Intent intent = new Intent();
        // Only the id is returned; MainActivity matches it against its selected cities to choose a
        // page.
        intent.putExtra("EXTRA_SELECTED_CITY_ID", city.id);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.city_setting_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_modify) {
            if (adapter != null) {
                // While editing, the add button is hidden; it comes back when editing ends.
                boolean editMode = adapter.toggleEditMode();
                if (!editMode) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        // 4097 must match the request code checked in onActivityResult.
        startActivityForResult(intent, 4097);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful search also closes this screen, without setting a result, so the caller's
        // RESULT_OK check does not move its pager.
        if (requestCode == 4097 && resultCode == RESULT_OK) {
            finish();
        }
    }
}
