/*
 * Feeds the main screen's pager with one weather fragment per page, taken from a list it keeps and
 * refills in place. Page titles come from each fragment's getTitle. Every page is reported as
 * POSITION_NONE, so notifyDataSetChanged after updateFragments makes the pager drop and re-add all
 * pages.
 */
package com.miberen.weather.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.miberen.weather.fragment.BaseFragment;
import com.miberen.weather.log.Log;
import com.miberen.weather.widget.FragmentPagerBase;

import java.util.List;

/**
 * CityPager adapter
 */
public class CityPagerAdapter extends FragmentPagerBase {

    private List<BaseFragment> weatherFragments;

    protected SparseArray<String> titles = new SparseArray<String>();

    public CityPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
        super(fragmentManager);
        this.weatherFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return getWeatherFragment(position);
    }

    public BaseFragment getWeatherFragment(int position) {
        BaseFragment fragment = weatherFragments.get(position);
        Log.info("SimpleFragmentPagerAdaptergetItem: " + position + fragment.getCondition() + fragment.hashCode());
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return weatherFragments.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return weatherFragments != null ? weatherFragments.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE for every object makes the pager recreate its pages on each data
        // change instead of keeping existing ones at their positions.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.info("SimpleFragmentPagerAdapterdestroyItem: " + position);
        // Removes the fragment's view from the container before the base class destroys the item.
        container.removeView(((Fragment) object).getView());
        super.destroyItem(container, position, object);
    }

    /**
     * Null is ignored. Otherwise the list passed to the constructor is cleared and refilled, so
     * the caller's list changes as well, and then the pager is told to rebuild.
     */
    public void updateFragments(List<BaseFragment> fragments) {
        if (fragments != null) {
            weatherFragments.clear();
            weatherFragments.addAll(fragments);
            notifyDataSetChanged();
        }
    }
}
