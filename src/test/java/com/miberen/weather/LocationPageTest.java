/*
 * Drives the location page (page 0 of MainActivity's pager) through finding the device. Each test
 * builds a fresh activity against the local weather server, takes the page-0 WeatherFragment from
 * the pager's adapter, then answers the permission request the page raises. On the grant path a
 * position is simulated before the answer, and the page must load weather and title itself with
 * the nearest county. On the deny path the refresh must stop and leave the generic title. A later
 * refresh with permission but no position must leave the page empty.
 */
package com.miberen.weather;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.miberen.weather.activity.MainActivity;
import com.miberen.weather.adapter.CityPagerAdapter;
import com.miberen.weather.fragment.WeatherFragment;
import com.miberen.weather.widget.PullRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page 0: it locates the device, asking for the permission first, and shows the nearest city.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPageTest {
    /**
     * Passed to onRequestPermissionsResult as the user's answer to the dialog, one result for each
     * of the two location permissions.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private MainActivity activity;
    private WeatherFragment page;

    @Before
    public void setUp() throws Exception {
        Device.startWeatherServer();
        // Reads all cities on the app's background thread before the activity is built;
        // inBackground waits for the result, so any work already queued there has finished too.
        Device.cities();
        // setup() takes the activity through create, start and resume, so the pager and its first
        // page exist right after this line.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_page);
        // Index 0 of the adapter is the location page this class tests.
        page = (WeatherFragment) ((CityPagerAdapter) pager.getAdapter()).getWeatherFragment(0);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the repository, view-model and dialog singletons and empties the weather cache,
        // so the next test starts with no state left over from this one.
        Device.reset();
    }

    /**
     * Runs the main looper until the activity records a permission request and returns it. The
     * test fails if Device.await's 10 s pass first.
     */
    private ShadowActivity.PermissionsRequest awaitPermissionRequest() throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        assertTrue(Device.await(() -> shadow.getLastRequestedPermission() != null));
        return shadow.getLastRequestedPermission();
    }

    @Test
    public void asksForThePermissionThenShowsTheNearestCity() throws Exception {
        // The fix is simulated before the request is answered, so the location manager already has
        // a position once permission is granted.
        Device.setPosition(31.20, 121.56);
        ShadowActivity.PermissionsRequest request = awaitPermissionRequest();
        // Masking keeps only the low 16 bits, which compares the code the page asked with
        // regardless of anything packed into the upper bits.
        assertEquals(200, request.requestCode & 0xffff);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Device.grantLocation();
        // The shadow application is granted the permissions first, so later permission checks also
        // pass when this result is delivered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, GRANTED);

        assertTrue(Device.await(() -> page.getWeather() != null));
        assertEquals("浦东", page.getCity().county);
        assertEquals("浦东", activity.getSupportActionBar().getTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutPermissionOrPositionLocatingFails() throws Exception {
        final PullRefreshLayout refresh = page.getView().findViewById(R.id.w_PullRefreshLayout);
        String location = activity.getString(R.string.location);
        ShadowActivity.PermissionsRequest request = awaitPermissionRequest();
        // Denying must end the refresh spinner, close the dialog and leave the title as the
        // generic location string.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, DENIED);
        assertTrue(Device.await(() -> !refresh.isRefreshing()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(location, activity.getSupportActionBar().getTitle());

        // Permission is now granted, but no position was ever simulated. A manual refresh
        // therefore has nothing to locate with, so the page stays empty and the title unchanged.
        Device.grantLocation();
        refresh.autoRefresh(true, true);
        assertTrue(Device.await(() -> !refresh.isRefreshing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertNull(page.getWeather());
        assertEquals(location, activity.getSupportActionBar().getTitle());

        // Clears earlier starts so the check below sees only what the menu click starts; with no
        // located city, the detail item shows the locating toast instead of opening a screen.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.menu_detail);
        assertEquals("正在定位中...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
