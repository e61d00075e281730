/*
 * Shows one card per city with its name, province and weather, and the first row is always the
 * location city. Each row reads weather from WeatherCache first. On a miss it observes a
 * repository load tied to the hosting activity's lifecycle. An edit mode, flipped by
 * toggleEditMode, swaps the row click for a delete button on every row except the first, and both
 * actions go to a CityActionListener. The city list is shared with the caller and refilled in
 * place by updateCities.
 */
package com.miberen.weather.adapter;

import android.arch.lifecycle.Observer;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miberen.weather.R;
import com.miberen.weather.WeatherApplication;
import com.miberen.weather.activity.BaseActivity;
import com.miberen.weather.db.WeatherRepository;
import com.miberen.weather.db.cache.WeatherCache;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.log.Log;
import com.miberen.weather.model.Observation;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.WeatherUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Weather for City(Adapter)
 */
public class CityWeatherAdapter extends RecyclerView.Adapter<CityWeatherAdapter.WeatherViewHolder> {

    private List<City> cities;

    private CityActionListener listener;

    /**
     * Held weakly so the adapter does not keep the activity alive. Both onCreateViewHolder and the
     * weather observer read it and expect the activity to still exist while binding.
     */
    private WeakReference<BaseActivity> activityRef;

    private boolean editMode = false;

    public CityWeatherAdapter(BaseActivity activity, List<City> cities) {
        this.activityRef = new WeakReference<>(activity);
        this.cities = cities;
    }

    @Override public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the item's XML root are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.layout_city_list_item, null);
        return new WeatherViewHolder(view);
    }

    @Override public void onBindViewHolder(final WeatherViewHolder holder, int position) {
        final City city = cities.get(position);
        Resources resources = WeatherApplication.getInstance().getResources();
        // Position 0 is the location city, so only that row gets the location marker. Other rows
        // clear the drawable because a recycled holder may still carry it.
        if (position == 0) {
            Drawable drawable = resources.getDrawable(R.mipmap.ic_location);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.addressText.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.addressText.setCompoundDrawables(null, null, null, null);
        }

        holder.addressText.setText(city.county);
        holder.provinceText.setText(city.province);
        // Row 0 never shows a delete button, even in edit mode, so the location city cannot be
        // removed from here. In edit mode the row click is cleared, so a tap on a row does nothing
        // and only the delete button acts.
        if (editMode && position > 0) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onCityDelete(city);
                    }
                }
            });
            holder.itemView.setOnClickListener(null);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.deleteIcon.setOnClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onCityClick(city);
                    }
                }
            });
        }

        // On a cache miss the adapter logs the miss and starts a load, observing its LiveData with
        // the activity as owner. When the observer fires, the result is bound to the holder
        // captured here, unless the holder shows another city by then.
        holder.itemView.setTag(city);
        WeatherResponse cacheWeather = WeatherCache.getWeather(city);
        if (cacheWeather == null) {
            Log.error("cache weather error" + city.toString());
            WeatherRepository.getInstance().loadWeather(city).observe(activityRef.get(), new Observer<WeatherResponse>() {
                @Override public void onChanged(@Nullable WeatherResponse response) {
                    onWeatherLoaded(response);
                }

                public void onWeatherLoaded(@Nullable WeatherResponse response) {
                    if (holder.itemView.getTag() == city) {
                        holder.bindWeather(response);
                    }
                }
            });
        } else {
            holder.bindWeather(cacheWeather);
        }
    }

    public boolean toggleEditMode() {
        editMode = !editMode;
        // Rebinds every row so delete buttons and click handlers match the new mode. The new mode
        // is returned so the caller can adjust its own controls.
        notifyDataSetChanged();
        return editMode;
    }

    @Override
    public int getItemCount() {
        return cities != null ? cities.size() : 0;
    }

    public void setListener(CityActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the contents of the list passed to the constructor, not the reference, so the
     * caller's list changes too. A null argument leaves the data unchanged but still refreshes the
     * rows.
     */
    public void updateCities(List<City> newCities) {
        if (newCities != null) {
            cities.clear();
            cities.addAll(newCities);
        }
        notifyDataSetChanged();
    }

    static class WeatherViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private TextView provinceText;

        private TextView tempText;
        private TextView maxMinText;
        private ImageView weatherIcon;

        private TextView detailText;

        private ImageView deleteIcon;

        public WeatherViewHolder(View itemView) {
            super(itemView);
            addressText = itemView.findViewById(R.id.tv_address);
            provinceText = itemView.findViewById(R.id.tv_province);
            tempText = itemView.findViewById(R.id.tv_temp);
            weatherIcon = itemView.findViewById(R.id.iv_weather);
            detailText = itemView.findViewById(R.id.tv_detail_info);
            maxMinText = itemView.findViewById(R.id.tv_max_min_temp);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }

        /**
         * The icon is always set through WeatherUtils. The text fields are filled only when the
         * response carries an observation; otherwise they keep whatever this holder showed before.
         */
        public void bindWeather(WeatherResponse response) {
            int iconRes = WeatherUtils.getIconRes(response);
            Drawable weatherDrawable = WeatherApplication.getInstance().getResources().getDrawable(iconRes);
            weatherIcon.setImageDrawable(weatherDrawable);

            Observation todayObservation = response != null ? response.getObservation() : null;
            if (todayObservation != null) {
                tempText.setText(response.getObservation().metric.temp + "°C");
                // For example, a max of 30 and a min of 22 are shown as "30 / 22°C".
                String maxMinTemp = String.format("%s / %s°C", todayObservation.metric.maxTemp, todayObservation.metric.minTemp);
                maxMinText.setText(maxMinTemp);
                String precipitationProbability = String.valueOf(todayObservation.metric.precipChance);
                // For example, precipChance 40 and windSpeed 12 give "<phrase> | 降雨概率:40% | 12km/h
                // <direction>".
                String detail = String.format("%s | 降雨概率:%s | %s", todayObservation.getPhrase(), precipitationProbability + "%", todayObservation.metric.windSpeed + "km/h " + todayObservation.windDirection);
                detailText.setText(detail);
            }
        }
    }

    public interface CityActionListener {
        void onCityClick(City city);

        void onCityDelete(City city);
    }
}
