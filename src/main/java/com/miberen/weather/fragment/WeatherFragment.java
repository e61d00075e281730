/*
 * Shows one city's weather and keeps it fresh. The city comes from fragment arguments, or from the
 * device location when the stored city is not valid. A pull to refresh, the page becoming visible
 * and a resume can all lead to WeatherViewModel.loadWeather, whose LiveData result comes back
 * through onWeatherChanged and renderWeather into the forecast views and text fields. The
 * background condition from the latest response is cached, and the host activity is told to
 * refresh when it changes. refreshWeather uses the view model directly, so it needs
 * onActivityCreated to have run.
 */
package com.miberen.weather.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberen.weather.R;
import com.miberen.weather.WeatherApplication;
import com.miberen.weather.background.WeatherBackground;
import com.miberen.weather.model.Observation;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.util.LoadingDialog;
import com.miberen.weather.util.LocationHelper;
import com.miberen.weather.util.NetworkUtil;
import com.miberen.weather.util.PerfTimer;
import com.miberen.weather.util.PermissionUtil;
import com.miberen.weather.util.TimeUtil;
import com.miberen.weather.util.WeatherUtils;
import com.miberen.weather.viewmodel.WeatherViewModel;
import com.miberen.weather.widget.AstroView;
import com.miberen.weather.widget.DailyForecastView;
import com.miberen.weather.widget.HourlyForecastView;
import com.miberen.weather.widget.PullRefreshLayout;

public class WeatherFragment extends BaseFragment {

    /**
     * Both location permissions are asked for together, and only when neither is already held;
     * holding either one goes straight to locating.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private DailyForecastView dailyView;
    private PullRefreshLayout refreshLayout;
    private HourlyForecastView hourlyView;
    private AstroView astroView;

    private View rootView;
    private City city;
    private WeatherViewModel viewModel;
    private WeatherResponse weather;

    /**
     * Default until updateCondition first runs; the host reads it through getCondition.
     */
    private WeatherBackground.Background condition = WeatherBackground.Background.UNKNOWN_D;

    @Override
    public WeatherBackground.Background getCondition() {
        return this.condition;
    }


    /**
     * Stores the city under the BUNDLE_EXTRA_CITY key as a Serializable, so a recreated fragment
     * gets the same argument; loadCityArgument reads that key.
     */
    public static WeatherFragment newInstance(@NonNull City city) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_EXTRA_CITY", city);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills city from the arguments once. It runs from onCreate, onActivityCreated and
     * getCityName, so the title can be read before onCreate. A missing bundle or a value of the
     * wrong type is printed and leaves city null.
     */
    private void loadCityArgument() {
        if (null == city) {
            try {
                city = (City) getArguments().getSerializable("BUNDLE_EXTRA_CITY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.debug("WeatherFragment" + "onCreate");
        loadCityArgument();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.debug("WeatherFragment" + "onSaveInstanceState");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.debug("WeatherFragment" + "onDetach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.debug("WeatherFragment" + "onAttach");
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("WeatherFragment" + "onCreateView");
        // rootView is kept because setTextById and renderWeather look up their views in it.
        rootView = inflater.inflate(R.layout.fragment_weather, null);
        dailyView = rootView.findViewById(R.id.w_dailyForecastView);
        refreshLayout = rootView.findViewById(R.id.w_PullRefreshLayout);
        hourlyView = rootView.findViewById(R.id.w_hourlyForecastView);
        astroView = rootView.findViewById(R.id.w_astroView);

        // A pull loads at once when the stored city is valid; otherwise the city must first be
        // found by location, which may need a permission prompt.
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (city.isValid()) {
                    refreshWeather();
                } else {
                    requestLocationPermission();
                }
            }
        });

        return rootView;
    }

    private void requestLocationPermission() {
        // Shows the loading dialog. The matching toggle is in the location callbacks, so both
        // branches below must end in requestLocation.
        LoadingDialog.toggle();
        // Runtime permissions exist only from API 23 (M); below that, or when either permission is
        // held, location is requested at once. Request code 200 is matched in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtil.hasPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(LOCATION_PERMISSIONS, 200);
        } else {
            requestLocation();
        }
    }

    private void requestLocation() {
        final PerfTimer timer = new PerfTimer("requestLocation");
        LocationHelper.locate(getContext(), new LocationHelper.LocationCallback() {
            @Override
            public void onLocated(City c) {
                LoadingDialog.toggle();
                timer.mark("requestLocation success");
                timer.finish();
                // A located valid city replaces the stored one and starts a load; a null or
                // invalid result only stops the spinner and keeps the old city.
                if (null != c && c.isValid()) {
                    city = c;
                    refreshWeather();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailed() {
                timer.mark("requestLocation error");
                timer.finish();
                LoadingDialog.toggle();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Only starts the load; the result arrives later through the LiveData observed in
     * onActivityCreated.
     */
    private void refreshWeather() {
        Log.debug("start Refresh weather latitude:" + city.latitude + ",longitude=" + city.longitude);
        viewModel.loadWeather(city);
    }

    /**
     * Falls back to the location string resource when there is no city or its county is empty;
     * application resources are used, so this also works while detached.
     */
    public String getCityName() {
        loadCityArgument();
        return city != null && !TextUtils.isEmpty(city.county) ? city.county :
                WeatherApplication.getInstance().getResources().getString(R.string.location);
    }

    /**
     * Derives the background from the cached response, which is still null when refreshOnVisible
     * calls this before a load, and notifies the host only on a change.
     */
    private void updateCondition() {
        WeatherBackground.Background back = WeatherUtils.toBackground(weather);
        if (condition != back) {
            this.condition = back;
            refreshIfVisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.debug("WeatherFragment" + "onActivityCreated");

        loadCityArgument();

        // The view model is scoped to this fragment; observing with the view lifecycle owner
        // removes the observer when the view is destroyed and adds it again for a new view.
        viewModel = ViewModelProviders.of(this).get(WeatherViewModel.class);
        viewModel.getWeather().observe(getViewLifecycleOwner(), new Observer<WeatherResponse>() {
            @Override
            public void onChanged(@Nullable WeatherResponse weatherResponse) {
                onWeatherChanged(weatherResponse);
            }
        });
    }

    private void onWeatherChanged(WeatherResponse w) {
        // Any result, even null or failed, closes the dialog and the spinner; only a valid
        // response replaces the cached weather, so a failed load leaves the previous data on
        // screen.
        LoadingDialog.dismiss();
        refreshLayout.setRefreshing(false);

        if (null != w && w.isValid()) {
            weather = w;
            renderWeather();
        }
    }

    /**
     * Starts a pull refresh from code 100 ms later, posted on the layout. It does nothing before
     * the view exists, when detached or when offline.
     */
    private void refreshDelayed() {
        if (null != refreshLayout) {
            FragmentActivity activity = getActivity();
            if (null != activity && NetworkUtil.isConnected(activity)) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.autoRefresh(true, true);
                    }
                }, 100);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.debug("WeatherFragment" + "setUserVisibleHint");
        if (isVisibleToUser) {
            refreshOnVisible();
        }
    }

    /**
     * Shared by visibility changes and onResume. With a known city, it recomputes the background
     * and refreshes when nothing is loaded yet or the response's metadata is missing or expired.
     */
    private void refreshOnVisible() {
        if (null != city && getUserVisibleHint()) {
            updateCondition();
            if (null == weather || weather.needsRefresh()) {
                refreshDelayed();
            }
        }
    }

    /**
     * Fills the condition and the three forecast views first; with no observation those stay
     * filled, but the current-weather text fields keep their old values.
     */
    private void renderWeather() {
        if (null != weather && weather.isValid()) {
            updateCondition();
            dailyView.setData(weather);
            hourlyView.setData(weather);
            astroView.setData(weather);

            Observation observation = weather.getObservation();
            if (null == observation) {
                return;
            }
            int temp = observation.metric.temp;
            // The large temperature is shown without its sign, next to a separate minus view: -5
            // shows 5° with the minus visible, and 3 shows 3° with it hidden. The detail field
            // keeps the sign and shows -5°.
            if (temp < 0) {
                setTextById(R.id.w_now_tmp, String.valueOf(-temp) + "°");
                rootView.findViewById(R.id.w_now_tmp_minus).setVisibility(View.VISIBLE);
            } else {
                setTextById(R.id.w_now_tmp, String.valueOf(temp) + "°");
                rootView.findViewById(R.id.w_now_tmp_minus).setVisibility(View.GONE);
            }
            setTextById(R.id.w_now_cond_text, observation.getPhrase());
            setTextById(R.id.w_basic_update_loc, TimeUtil.formatTime(observation.getValidTimeMillis()) + " 发布");
            setTextById(R.id.w_todaydetail_temp, temp + "°");
            // A failed icon lookup or image load is ignored, so the remaining fields are still
            // filled and the old icon stays.
            try {
                ImageView todayDetailCondImageView = rootView.findViewById(R.id.w_todaydetail_cond_imageview);
                todayDetailCondImageView.setImageResource(WeatherUtils.getIconRes(weather));
            } catch (Exception ignore) {

            }
            setTextById(R.id.w_now_fl, observation.metric.feelsLike + "°");
            setTextById(R.id.w_now_hum, observation.humidity + "%");
            setTextById(R.id.w_now_vis, observation.metric.visibility + "km");
            setTextById(R.id.w_now_pcpn, observation.metric.precipTotal + "mm");

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.debug("WeatherFragment" + "onDestroy");
    }

    /**
     * Looks up the view in rootView on each call; a missing id shows a toast with the id in hex
     * instead of throwing.
     */
    private void setTextById(int id, String text) {
        TextView tv = rootView.findViewById(id);
        if (null != tv) {
            tv.setText(text);
        } else {
            showToast("Error NOT found textView id->" + Integer.toHexString(id));
        }
    }

    @Override
    public String getTitle() {
        return getCityName();
    }

    @Override
    public String getPageName() {
        return "weather page";
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.debug("WeatherFragment" + "onResume");
        // Resuming counts as becoming visible, so the visible page reloads expired data when the
        // app returns.
        refreshOnVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.debug("WeatherFragment" + "onPause");
    }

    /**
     * Any result for request code 200, granted or not, goes on to locate, and either location
     * callback closes the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LocationHelper answers onFailed when neither permission was granted, which ends the refresh.
        if (requestCode == 200) {
            requestLocation();
        }
    }

    /**
     * May be a located city that replaced the argument.
     */
    public City getCity() {
        return this.city;
    }

    /**
     * Null until a valid response arrives; failed loads do not clear it.
     */
    public WeatherResponse getWeather() {
        return this.weather;
    }
}
