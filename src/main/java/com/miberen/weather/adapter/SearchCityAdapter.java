/*
 * Lists search results as one text row per city, labelled with the city's toString, with a marker
 * on cities whose selected() returns true. Tapping a row passes that city to the
 * CitySelectListener given to setListener. The backing list is the one passed to the constructor,
 * and new results are copied into it.
 */
package com.miberen.weather.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberen.weather.R;
import com.miberen.weather.db.entry.City;

import java.util.List;

/**
 * 搜索城市列表Adapter
 */
public class SearchCityAdapter extends RecyclerView.Adapter<SearchCityAdapter.SearchViewHolder> {

    private Context context;
    private List<City> cities;
    private CitySelectListener listener;

    public SearchCityAdapter(@NonNull Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    /**
     * Null or empty results are ignored, so the previous rows stay on screen instead of being
     * cleared. Non-empty results replace the contents of the shared list and refresh every row.
     */
    public void updateCities(List<City> newCities) {
        if (newCities != null && !newCities.isEmpty()) {
            cities.clear();
            cities.addAll(newCities);
            notifyDataSetChanged();
        }
    }

    @NonNull @Override public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_search_item, null);
        return new SearchViewHolder(view);
    }

    @Override public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        if (cities != null) {
            final City city = cities.get(position);
            String address = city.toString();
            holder.cityName.setText(address);
            // The click handler captures this row's city, so it is replaced on every bind of a
            // recycled holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCitySelected(city);
                    }
                }
            });
            // Visibility is set in both branches because recycled holders would otherwise keep the
            // marker state of an earlier row.
            if (city.selected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cities != null ? cities.size() : 0;
    }

    public void setListener(CitySelectListener listener) {
        this.listener = listener;
    }

    static class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView cityName;
        public TextView selectedIcon;

        public SearchViewHolder(View itemView) {
            super(itemView);
            cityName = itemView.findViewById(R.id.tv_city);
            selectedIcon = itemView.findViewById(R.id.tv_selected);
        }
    }

    public interface CitySelectListener {
        void onCitySelected(City city);
    }
}
