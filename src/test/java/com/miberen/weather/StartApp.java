/*
 * Runs the app once the way a launcher would and prints its current page. It pins the time zone,
 * starts the local weather server, grants location and sets a position, then resolves the launcher
 * activity from the package's launch intent. After waiting for the current page's temperature text
 * to fill, it prints the action bar title and then every visible text below that page.
 */
package com.miberen.weather;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberen.weather.adapter.CityPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The start command (README): runs the app as a phone's launcher would, in Robolectric, with the
 * weather stand-in on loopback and the device in 上海 浦东, then prints what the main screen shows.
 * Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Device.startWeatherServer();
        Device.grantLocation();
        Device.setPosition(31.22, 121.54);
        Application app = Device.app();
        // The launch intent's component names whichever activity the manifest declares as
        // launcher, so the class is found rather than hard-coded.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends AppCompatActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        final ViewPager pager = activity.findViewById(R.id.view_page);
        final CityPagerAdapter adapter = (CityPagerAdapter) pager.getAdapter();
        // The result is not checked: if 10 s pass without a temperature, the command prints
        // whatever the page shows by then.
        Device.await(() -> adapter.getWeatherFragment(pager.getCurrentItem()).getView() != null
                && ((TextView) adapter.getWeatherFragment(pager.getCurrentItem()).getView()
                .findViewById(R.id.w_now_tmp)).length() > 0);
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        printTexts(adapter.getWeatherFragment(pager.getCurrentItem()).getView());
    }

    /**
     * Depth-first walk. A hidden view hides its whole subtree, a text view with text is printed
     * and not descended into, and groups recurse over their children in order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
