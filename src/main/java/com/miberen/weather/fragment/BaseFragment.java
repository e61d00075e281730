/*
 * Base for the app's weather pages. Subclasses supply a title, an analytics page name and a
 * background condition. The base reports a page start to MobclickAgent on resume and a page end on
 * pause, under that name, so each visible stretch is timed.
 */
package com.miberen.weather.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.miberen.weather.activity.MainActivity;
import com.miberen.weather.background.WeatherBackground;

public abstract class BaseFragment extends Fragment {
    public abstract String getTitle();

    public abstract String getPageName();

    public abstract WeatherBackground.Background getCondition();

    /**
     * Asks the host to redraw page-level state only while this fragment is the one the user sees
     * and is attached; the host must be a MainActivity, or the cast throws.
     */
    protected void refreshIfVisible() {
        if (getUserVisibleHint()) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.refreshPage();
            }
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
