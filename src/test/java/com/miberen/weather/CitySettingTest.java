/*
 * Drives MainActivity and CitySettingActivity together under Robolectric against a local weather
 * server. setUp grants location, places the device at 31.22, 121.54 so that 浦东 becomes the located
 * city, selects three more cities, then opens city management from the menu and waits until all
 * four rows show a temperature. Each test then works the list: row contents, tapping a row,
 * deleting in edit mode, loads that answer late or fail, and adding cities through SearchActivity.
 * Robolectric only records started activities, so each screen is built from the recorded intent
 * and its result is handed back with receiveResult.
 */
package com.miberen.weather;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miberen.weather.activity.CitySettingActivity;
import com.miberen.weather.activity.MainActivity;
import com.miberen.weather.activity.SearchActivity;
import com.miberen.weather.adapter.CityPagerAdapter;
import com.miberen.weather.db.cache.WeatherCache;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.fragment.WeatherFragment;
import com.miberen.weather.model.Observation;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * City management, opened from the main menu with a located city and three selected ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CitySettingTest {
    /**
     * Selected in this order and expected as rows 1 to 3, after the located city in row 0.
     */
    private static final String[] SELECTED = {"天河", "西湖", "武侯"};

    private MainActivity main;
    private ViewPager pager;
    /**
     * The request MainActivity made for the city list; its intent is reused whenever a result is
     * fed back into main.
     */
    private ShadowActivity.IntentForResult request;
    private CitySettingActivity setting;
    private RecyclerView list;
    /**
     * The request the city list made for SearchActivity, kept so a search's result can be returned
     * to setting with the same intent.
     */
    private ShadowActivity.IntentForResult searchRequest;
    private SearchActivity search;

    @Before
    public void setUp() throws Exception {
        // The server is started before any activity, so the first weather loads reach it.
        Device.startWeatherServer();
        Device.grantLocation();
        // A position near 浦东; LocationHelper's nearest-city scan turns it into the located city on
        // page 0.
        Device.setPosition(31.22, 121.54);
        List<City> cities = Device.cities();
        for (String county : SELECTED) {
            Device.select(AppStartTest.find(cities, county));
            // Spaces the three selections 5 ms apart; rows 1 to 3 are expected in SELECTED's
            // order.
            Thread.sleep(5);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.view_page);
        final WeatherFragment location = (WeatherFragment) ((CityPagerAdapter) pager.getAdapter()).getWeatherFragment(0);
        // Four pages are the located city plus the three selected; isValid on page 0's city shows
        // the located city has a code and coordinates.
        assertTrue(Device.await(() -> pager.getAdapter().getCount() == 4 && location.getCity().isValid()));

        // The menu item starts CitySettingActivity for a result, which is then built by hand from
        // the recorded intent.
        shadowOf(main).clickMenuItem(R.id.menu_detail);
        request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CitySettingActivity.class.getName(), request.intent.getComponent().getClassName());
        setting = Robolectric.buildActivity(CitySettingActivity.class, request.intent).setup().get();
        list = setting.findViewById(R.id.recycle_view);
        // A temperature in row 3 means the weather of the last selected city has arrived.
        assertTrue(Device.await(() -> list.getChildCount() == 4 && rowText(3, R.id.tv_temp).length() > 0));
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    /**
     * Only laid-out rows have a holder; the test runs on a 1280dp tall screen configuration so
     * rows 0 to 4 are used directly.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLocationCityThenTheSelectedOnesWithTheirWeather() throws Exception {
        // Row 0 is the located city, marked by a drawable at the right of its address; index 2 of
        // getCompoundDrawables is that right one, and selected rows have none.
        assertEquals("浦东", rowText(0, R.id.tv_address));
        assertNotNull(((TextView) row(0).findViewById(R.id.tv_address)).getCompoundDrawables()[2]);
        List<City> cities = Device.cities();
        for (int i = 0; i < SELECTED.length; i++) {
            City city = AppStartTest.find(cities, SELECTED[i]);
            assertEquals(city.county, rowText(i + 1, R.id.tv_address));
            assertNull(((TextView) row(i + 1).findViewById(R.id.tv_address)).getCompoundDrawables()[2]);
            assertEquals(city.province, rowText(i + 1, R.id.tv_province));
            // Expected texts are built from the cached weather of the same city, so they follow
            // whatever the server answered.
            Observation now = WeatherCache.getWeather(city).getObservation();
            assertEquals(now.metric.temp + "°C", rowText(i + 1, R.id.tv_temp));
            assertEquals(now.metric.maxTemp + " / " + now.metric.minTemp + "°C", rowText(i + 1, R.id.tv_max_min_temp));
            // The detail line joins phrase, precipitation chance, wind speed and wind direction in
            // exactly this layout.
            assertEquals(now.getPhrase() + " | 降雨概率:" + now.metric.precipChance + "% | " + now.metric.windSpeed
                    + "km/h " + now.windDirection, rowText(i + 1, R.id.tv_detail_info));
        }
    }

    @Test
    public void tappingARowShowsThatCitysPage() throws Exception {
        // Row 2 is 西湖, the second selected city; tapping it finishes the list with a result that
        // main then uses to switch pages.
        row(2).performClick();
        assertTrue(setting.isFinishing());
        ShadowActivity shadow = shadowOf(setting);
        // The list's result is handed to main with the original request intent, as Robolectric
        // delivers none by itself.
        shadowOf(main).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(2, pager.getCurrentItem());
        // The title is the county followed by its page as position + 1 over the page count.
        assertEquals("西湖(3/4)", main.getSupportActionBar().getTitle());

        // findCityPosition falls back to page 0 both for an id of -1 and for an id that matches no
        // page.
        assertEquals(0, main.findCityPosition(-1));
        assertEquals(0, main.findCityPosition(12345));
        // A result naming 浦东's id moves the pager back to page 0, the located city.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SELECTED_CITY_ID",
                AppStartTest.find(Device.cities(), "浦东").id));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void editModeDeletesASelectedCity() throws Exception {
        FloatingActionButton fab = setting.findViewById(R.id.fab);
        // menu_modify toggles edit mode; Device.settle(300) gives the change time to finish before
        // visibilities are checked.
        shadowOf(setting).clickMenuItem(R.id.menu_modify);
        Device.settle(300);
        assertEquals(View.GONE, fab.getVisibility());
        // The located city in row 0 gets no delete icon, while selected rows do.
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_delete).getVisibility());

        // Deleting row 1, 天河, shrinks both the list and the main pager to three and unselects the
        // city in the table.
        row(1).findViewById(R.id.iv_delete).performClick();
        assertTrue(Device.await(() -> list.getAdapter().getItemCount() == 3 && pager.getAdapter().getCount() == 3));
        assertFalse(AppStartTest.find(Device.cities(), "天河").selected());
        assertEquals("西湖", rowText(1, R.id.tv_address));

        // Toggling again leaves edit mode: the fab returns and the delete icons hide.
        shadowOf(setting).clickMenuItem(R.id.menu_modify);
        Device.settle(300);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_delete).getVisibility());
    }

    @Test
    public void aRowShowsOnlyItsOwnCitysWeatherWhenLoadsAnswerLateOrFail() throws Exception {
        // The latch is handed to the slow server and counted down later to let its held answer go.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = Device.useSlowServer(WeatherRulesTest.response(14, -40, -2, 2, 600), release);
        List<City> cities = Device.cities();
        Device.select(AppStartTest.find(cities, "越秀"));
        // Selecting 越秀 adds a fifth row whose load goes to the slow server.
        assertTrue(Device.await(() -> list.getChildCount() == 5));
        // ApiClient reads this property each time it builds a client, so loads started from here
        // go to a URL where no server answers.
        System.setProperty("weather.api.url", WeatherPageTest.noServerUrl());
        shadowOf(setting).clickMenuItem(R.id.menu_modify);
        Device.settle(300);
        // Deleting row 1 moves every later row up one, so 越秀 now sits at row 3 while its load is
        // still pending.
        row(1).findViewById(R.id.iv_delete).performClick();
        assertTrue(Device.await(() -> list.getAdapter().getItemCount() == 4));
        // 东城 takes row 4, the position 越秀 held when its slow load started.
        Device.select(AppStartTest.find(cities, "东城"));
        assertTrue(Device.await(() -> list.getChildCount() == 5));
        Device.settle(300);
        assertEquals("东城", rowText(4, R.id.tv_address));
        // 东城's load fails, so its temperature stays empty.
        assertEquals("", rowText(4, R.id.tv_temp));

        // Now the slow answer for 越秀 is let through; it must not land in row 4, which shows 东城.
        release.countDown();
        Device.settle(500);
        // stop(0) shuts the slow server without waiting for open exchanges.
        slow.stop(0);
        // Row 4 still shows no temperature after the late answer has arrived.
        assertEquals("", rowText(4, R.id.tv_temp));
    }

    /**
     * Opens SearchActivity from the fab, builds it from the recorded intent, types the text and
     * waits for four result rows.
     */
    private RecyclerView search(String text) throws Exception {
        setting.findViewById(R.id.fab).performClick();
        searchRequest = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(4097, searchRequest.requestCode);
        search = Robolectric.buildActivity(SearchActivity.class, searchRequest.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        final RecyclerView results = search.findViewById(R.id.recycle_view);
        assertTrue(Device.await(() -> results.getChildCount() == 4));
        return results;
    }

    private View result(RecyclerView results, String county) {
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // Matches by prefix, since each result row shows City.toString, which starts with the
            // county.
            if (((TextView) row.findViewById(R.id.tv_city)).getText().toString().startsWith(county)) {
                return row;
            }
        }
        throw new AssertionError("no result " + county);
    }

    @Test
    public void searchAddsACityAndTheMainPagerShowsIt() throws Exception {
        RecyclerView results = search("广");
        City yuexiu = AppStartTest.find(Device.cities(), "越秀");
        // A result row's text is City.toString of the matching city.
        assertEquals(yuexiu.toString(), ((TextView) result(results, "越秀").findViewById(R.id.tv_city)).getText());
        // 天河 is already selected and shows its marker; 越秀 is not and hides it.
        assertEquals(View.VISIBLE, result(results, "天河").findViewById(R.id.tv_selected).getVisibility());
        assertEquals(View.GONE, result(results, "越秀").findViewById(R.id.tv_selected).getVisibility());

        // The chain of results is replayed by hand: search to list, then list to main.
        result(results, "越秀").performClick();
        assertTrue(search.isFinishing());
        shadowOf(setting).receiveResult(searchRequest.intent, shadowOf(search).getResultCode(), null);
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), null);
        // The new city becomes page 5, and the pager moves to it.
        assertTrue(Device.await(() -> pager.getAdapter().getCount() == 5));
        assertEquals(4, pager.getCurrentItem());
        assertEquals("越秀(5/5)", main.getSupportActionBar().getTitle());
        assertTrue(AppStartTest.find(Device.cities(), "越秀").selected());
    }

    @Test
    public void anEleventhCityIsRefusedAndASearchWithoutMatchKeepsTheList() throws Exception {
        List<City> cities = Device.cities();
        // Seven more selections make ten selected cities, which with the located city give 11
        // pages.
        for (String county : new String[]{"东城", "朝阳", "海淀", "黄浦", "徐汇", "玄武", "武昌"}) {
            Device.select(AppStartTest.find(cities, county));
        }
        assertTrue(Device.await(() -> pager.getAdapter().getCount() == 11));
        RecyclerView results = search("广");

        ((EditText) search.findViewById(R.id.et_search)).setText("xyz");
        Device.settle(300);
        // A query with no match leaves the four earlier results on screen.
        assertEquals(4, results.getChildCount());

        // With ten cities selected the eleventh is refused: a toast, no finish, and no change to
        // the table or the pager.
        result(results, "越秀").performClick();
        assertEquals("最多只能添加10个城市", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        Device.settle(300);
        assertFalse(AppStartTest.find(Device.cities(), "越秀").selected());
        assertEquals(11, pager.getAdapter().getCount());
    }
}
