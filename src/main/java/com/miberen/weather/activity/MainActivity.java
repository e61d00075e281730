/*
 * Main screen: a ViewPager of weather fragments over an animated background. Page 0 is always the
 * location fragment, followed by one page per selected city. initPager builds the pager with only
 * the location page, and onCitiesChanged rebuilds it whenever SelectCityViewModel publishes the
 * selected cities. Page changes update the background from the fragment's condition and refresh
 * the toolbar title. The city setting screen is opened for a result, and the city id it returns is
 * mapped back to a page.
 */
package com.miberen.weather.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.miberen.weather.R;
import com.miberen.weather.WeatherApplication;
import com.miberen.weather.adapter.CityPagerAdapter;
import com.miberen.weather.background.WeatherBackground;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.fragment.BaseFragment;
import com.miberen.weather.fragment.WeatherFragment;
import com.miberen.weather.log.Log;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.DisplayUtils;
import com.miberen.weather.viewmodel.SelectCityViewModel;
import com.miberen.weather.widget.DynamicWeatherView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    private DynamicWeatherView weatherView;

    private ViewPager viewPager;
    private CityPagerAdapter pagerAdapter;

    private WeatherFragment locationFragment;

    /**
     * Holds the last list from the view model, in the same order as pages 1 onward, so
     * findCityPosition can map a city id to a page index.
     */
    private List<City> selectedCities = new ArrayList<>();

    private Observer<List<City>> selectedCityObserver = new Observer<List<City>>() {
        @Override
        public void onChanged(@Nullable List<City> cities) {
            onCitiesChanged(cities);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTranslucentStatus();

        viewPager = findViewById(R.id.view_page);
        // Keeps up to four pages on each side of the current one alive, so moving between nearby
        // cities does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on the status bar is translucent, so the pager is padded by its height
            // to keep content below it.
            viewPager.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }

        weatherView = findViewById(R.id.weather_view);
        weatherView.setDrawerType(WeatherBackground.Background.CLOUDY_D);

        // LiveData delivers only once the activity is started, so initPager below has already
        // created pagerAdapter and locationFragment by the time onCitiesChanged runs.
        SelectCityViewModel.getInstance(WeatherApplication.getInstance()).getCities().observe(this, selectedCityObserver);
        initPager();
    }

    public void onCitiesChanged(@Nullable List<City> cities) {
        Log.info("MainActivity onSelectedCityChanged:" + cities);
        if (cities != null) {
            selectedCities.clear();
            selectedCities.addAll(cities);

            // A new fragment is created for every city on each change. The existing location
            // fragment is reused at index 0 so its state survives.
            List<BaseFragment> fragments = new ArrayList<>();
            for (City city : cities) {
                WeatherFragment weatherFragment = WeatherFragment.newInstance(city);
                fragments.add(weatherFragment);
            }

            fragments.add(0, locationFragment);
            pagerAdapter.updateFragments(fragments);

            City city = locationFragment.getCity();
            boolean defaultPage = city == null || !city.isValid();
            // Until the location fragment holds a valid city, the pager stays on page 0; otherwise
            // it jumps to the last page. For example, a valid location plus 3 selected cities
            // gives a count of 4, so page 3 is shown.
            int position = defaultPage ? 0 : pagerAdapter.getCount() - 1;

            viewPager.setCurrentItem(position, true);
        }
    }

    public void initPager() {
        // Starts with a fresh City. onCitiesChanged and openCitySetting later check isValid on the
        // city this fragment holds.
        locationFragment = WeatherFragment.newInstance(new City());
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(0, locationFragment);

        pagerAdapter = new CityPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()

        {
            @Override public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDrawerType();
                updateTitle();
            }
        });

        viewPager.setCurrentItem(0, false);
    }

    private void updateTitle() {
        int position = viewPager.getCurrentItem();
        CharSequence pageTitle = pagerAdapter.getPageTitle(position);

        String title = pageTitle.toString();
        int count = pagerAdapter.getCount();
        // With one page the title is just the page title. With more pages the position is
        // appended, so index 1 of 3 pages gives "title(2/3)".
        if (count > 1) {
            title = String.format("%s(%d/%d)", pageTitle, (position + 1), count);
        }
        getSupportActionBar().setTitle(title);
    }

    private void updateDrawerType() {
        int position = viewPager.getCurrentItem();
        // The background follows the condition reported by the current page's fragment.
        BaseFragment fragment = pagerAdapter.getWeatherFragment(position);
        WeatherBackground.Background background = fragment.getCondition();
        Log.info(TAG + "updateCurDrawerType" + background);
        weatherView.setDrawerType(background);
    }

    /**
     * Reapplies the background and the title for the current page, the same two steps run when a
     * page is selected.
     */
    public void refreshPage() {
        updateDrawerType();
        updateTitle();
    }

    public void openCitySetting() {
        City locationCity = locationFragment.getCity();
        WeatherResponse response = locationFragment.getWeather();
        // While the location fragment has no valid city, the setting screen is not opened and a
        // "locating" toast is shown instead.
        if (locationCity == null || !locationCity.isValid()) {
            Toast.makeText(this, "正在定位中...", Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("BUNDLE_EXTRA_LOCATION_CITY", locationCity);
            bundle.putSerializable("BUNDLE_EXTRA_LOCATION_WEATHER", response);

            // 4096 is the request code that onActivityResult matches.
            CitySettingActivity.start(this, bundle, 4096);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_detail) {
            openCitySetting();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override protected void onResume() {
        super.onResume();
        // The background animation is paused and resumed with the activity, and released in
        // onDestroy.
        weatherView.resume();
    }

    @Override protected void onPause() {
        super.onPause();
        weatherView.pause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        weatherView.release();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4096 && resultCode == RESULT_OK && data != null) {
            // -1 means no id was returned, and findCityPosition then yields 0. The position is
            // capped at the last page so it never exceeds the current page count.
            int selected = data.getIntExtra("EXTRA_SELECTED_CITY_ID", -1);
            int position = findCityPosition(selected);
            position = position >= viewPager.getAdapter().getCount() ? viewPager.getAdapter().getCount() - 1 : position;
            viewPager.setCurrentItem(position, true);
        }
    }

    /**
     * Maps a city id to a page index. Selected cities start at page 1 because page 0 is the
     * location fragment. For example, an id matching selectedCities index 2 gives page 3, while an
     * unknown id or -1 gives 0, the location page.
     */
    public int findCityPosition(int cityId) {
        int position = 0;
        if (cityId != -1) {
            for (int i = 0; i < selectedCities.size(); i++) {
                if (cityId == selectedCities.get(i).id) {
                    position = 1 + i;
                    break;
                }
            }
        }
        return position;
    }

}
