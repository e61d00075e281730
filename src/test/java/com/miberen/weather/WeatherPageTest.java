/*
 * Tests a selected city's weather page inside MainActivity. openPage stores the selection on the
 * app's background thread, builds the activity, waits for the pager to hold two pages and switches
 * to page 1. Tests either compare what the page shows with what the weather server answers for the
 * same coordinates, fetched directly by fetch, or push answers built by WeatherRulesTest.response
 * straight into the page's view model through show. The weather.api.url system property decides
 * which server the next request reaches: the normal one, a stopped one from noServerUrl, or a slow
 * one from Device.
 */
package com.miberen.weather;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miberen.weather.activity.MainActivity;
import com.miberen.weather.adapter.CityPagerAdapter;
import com.miberen.weather.background.WeatherBackground;
import com.miberen.weather.db.cache.WeatherCache;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.fragment.WeatherFragment;
import com.miberen.weather.model.DailyForecast;
import com.miberen.weather.model.Observation;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.stub.WeatherServer;
import com.miberen.weather.util.TimeUtil;
import com.miberen.weather.util.WeatherUtils;
import com.miberen.weather.viewmodel.WeatherViewModel;
import com.miberen.weather.widget.PullRefreshLayout;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModelProviders;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A selected city's page: it refreshes by itself once current, and shows the stand-in's weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPageTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        // Fixed so that time formatting and local-date checks give the same results on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Device.startWeatherServer();
    }

    @After
    public void tearDown() throws Exception {
        Device.reset();
    }

    private WeatherFragment openPage(City selected) throws Exception {
        // The city is stored before the activity is built; the await below then waits for the
        // adapter to list it as the second page.
        Device.select(selected);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.view_page);
        // await's result is ignored here: if the second page never appears, setCurrentItem and the
        // cast below fail instead.
        Device.await(() -> pager.getAdapter().getCount() == 2);
        // Passing false skips the scroll animation, so page 1 is current at once.
        pager.setCurrentItem(1, false);
        return (WeatherFragment) ((CityPagerAdapter) pager.getAdapter()).getWeatherFragment(1);
    }

    private String text(WeatherFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void currentCityPageShowsTheWeatherOfItsCoordinates() throws Exception {
        City pudong = AppStartTest.find(Device.cities(), "浦东");
        final WeatherFragment page = openPage(pudong);
        assertTrue(Device.await(() -> page.getWeather() != null));

        WeatherResponse weather = page.getWeather();
        // Asks the server directly for the same coordinates. Matching day 3's maximum and the
        // phrase shows the page got the answer for its own city; the index needs at least four
        // daily forecasts.
        WeatherResponse served = fetch(pudong);
        assertEquals(served.getDailyForecasts().get(3).metric.maxTemp, weather.getDailyForecasts().get(3).metric.maxTemp);
        assertEquals(served.getObservation().phrase, weather.getObservation().phrase);
        Observation now = weather.getObservation();
        // The temperature view holds the absolute value; the sign is carried by a separate minus
        // view, as belowZeroTheMinusSignShows checks.
        assertEquals(Math.abs(now.metric.temp) + "°", text(page, R.id.w_now_tmp));
        assertEquals(WeatherUtils.shortenWeatherName(now.phrase), text(page, R.id.w_now_cond_text));
        // validTimeGmt is in seconds, so it is multiplied by 1000 into milliseconds before
        // formatting.
        assertEquals(TimeUtil.formatTime(now.validTimeGmt * 1000) + " 发布", text(page, R.id.w_basic_update_loc));
        assertEquals(now.metric.feelsLike + "°", text(page, R.id.w_now_fl));
        assertEquals(now.humidity + "%", text(page, R.id.w_now_hum));
        assertEquals(now.metric.visibility + "km", text(page, R.id.w_now_vis));
        assertEquals(now.metric.precipTotal + "mm", text(page, R.id.w_now_pcpn));
        assertFalse(((PullRefreshLayout) page.getView().findViewById(R.id.w_PullRefreshLayout)).isRefreshing());
        // assertSame proves the page put the very object it shows into WeatherCache under this
        // city.
        assertSame(weather, WeatherCache.getWeather(pudong));
        // The title carries the page's position out of the page count, here page 2 of 2.
        assertEquals("浦东(2/2)", activity.getSupportActionBar().getTitle());
        assertEquals(WeatherUtils.toBackground(weather), drawnBackground());
    }

    /**
     * A fixed screen size and native graphics give the chart a real width and real text
     * measurement, which the bounds check below depends on.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyHourlyChartLabelShowsWhole() throws Exception {
        final WeatherFragment page = openPage(AppStartTest.find(Device.cities(), "浦东"));
        assertTrue(Device.await(() -> page.getWeather() != null));
        View chart = page.getView().findViewById(R.id.w_hourlyForecastView);
        final List<String> cut = new ArrayList<>();
        // This canvas draws nothing; it only records each label whose span, x plus or minus half
        // its measured width, leaves 0 to width. For example, a label 40 px wide at x = 10 spans
        // −10 to 30 and is recorded.
        chart.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float half = paint.measureText(text) / 2;
                if (x - half < 0 || x + half > chart.getWidth()) {
                    cut.add(text);
                }
            }
        });
        // A width of zero would mean the chart never laid out, in which case an empty list would
        // prove nothing.
        assertTrue(chart.getWidth() > 0);
        assertEquals(new ArrayList<String>(), cut);
    }

    @Test
    public void failingAnswersEndTheRefreshAndLeaveThePageAsItWas() throws Exception {
        City nowhere = AppStartTest.find(Device.cities(), "南岗");
        // The latitude is set to 200, outside the range −90 to 90, on the object that is then
        // selected.
        nowhere.latitude = 200.0;
        final WeatherFragment page = openPage(nowhere);
        final PullRefreshLayout refresh = page.getView().findViewById(R.id.w_PullRefreshLayout);
        // Lets the page's own first refresh finish before refreshes are started by hand.
        Device.settle(300);
        // Two failures in turn: the normal server asked about the out-of-range city, then a port
        // with no server. Each must end the spinner and leave no weather and an empty temperature.
        for (String url : new String[]{System.getProperty("weather.api.url"), noServerUrl()}) {
            System.setProperty("weather.api.url", url);
            refresh.autoRefresh(true, true);
            assertTrue(refresh.isRefreshing());
            assertTrue(Device.await(() -> !refresh.isRefreshing()));
            assertNull(page.getWeather());
            assertEquals("", text(page, R.id.w_now_tmp));
        }
    }

    @Test
    public void aCachedAnswerShowsBeforeTheNetworkAnswers() throws Exception {
        City pudong = AppStartTest.find(Device.cities(), "浦东");
        // A real answer is fetched and cached before the URL is pointed at a dead port. The page
        // can only get its weather from the cache, and assertSame shows it is that same object.
        WeatherResponse cached = fetch(pudong);
        WeatherCache.putWeather(pudong, cached);
        System.setProperty("weather.api.url", noServerUrl());

        final WeatherFragment page = openPage(pudong);
        assertTrue(Device.await(() -> page.getWeather() != null));
        assertSame(cached, page.getWeather());
    }

    @Test
    public void belowZeroTheMinusSignShows() throws Exception {
        final WeatherFragment page = openPage(AppStartTest.find(Device.cities(), "南岗"));
        View minus = page.getView().findViewById(R.id.w_now_tmp_minus);
        // Worked case: a temperature of −7 shows as "7°" with the minus view visible, while
        // today's detail keeps "-7°". In the next answer, 0 shows "0°" and the minus view is gone.
        WeatherResponse frost = WeatherRulesTest.response(14, -7, -2, 2, 600);
        show(page, frost);
        assertEquals("7°", text(page, R.id.w_now_tmp));
        assertEquals("-7°", text(page, R.id.w_todaydetail_temp));
        assertEquals(View.VISIBLE, minus.getVisibility());

        show(page, WeatherRulesTest.response(32, 0, -2, 2, 600));
        assertEquals("0°", text(page, R.id.w_now_tmp));
        assertEquals(View.GONE, minus.getVisibility());
    }

    @Test
    public void anAnswerLackingPartsShowsTheRest() throws Exception {
        final WeatherFragment page = openPage(AppStartTest.find(Device.cities(), "南岗"));
        WeatherResponse noPhrase = WeatherRulesTest.response(14, -7, -2, 2, 600);
        // With no phrase, the condition text is empty while the other fields are still filled.
        noPhrase.getObservation().phrase = null;
        show(page, noPhrase);
        assertEquals("", text(page, R.id.w_now_cond_text));
        assertEquals("-7°", text(page, R.id.w_todaydetail_temp));

        WeatherResponse noConditions = WeatherRulesTest.response(14, 9, -2, 2, 600);
        // No conditions, no day part in the first forecast, and the same forecast listed twice.
        // The page must still keep the answer, fall back to the DEFAULT condition, and draw its
        // daily chart without throwing.
        noConditions.conditions = null;
        List<DailyForecast> days = noConditions.getDailyForecasts();
        days.get(0).day = null;
        days.add(days.get(0));
        show(page, noConditions);
        assertSame(noConditions, page.getWeather());
        assertEquals(WeatherBackground.Background.DEFAULT, page.getCondition());
        // Drawing on a bare Canvas runs the chart's draw path; the test passes as long as this
        // does not throw.
        page.getView().findViewById(R.id.w_dailyForecastView).draw(new Canvas());
    }

    @Test
    public void aLateAnswerToAnEarlierRefreshLeavesTheNewerOne() throws Exception {
        // Saves the normal server's URL, because useSlowServer points the property at the slow
        // server.
        String stub = System.getProperty("weather.api.url");
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = Device.useSlowServer(WeatherRulesTest.response(14, -40, -2, 2, 600), release);
        final WeatherFragment page = openPage(AppStartTest.find(Device.cities(), "浦东"));
        // The page's first request reaches the slow server and stays blocked on the latch, which
        // caps the wait at 5 s.
        Device.settle(300);
        // With the normal URL back in place, paging away and back starts a newer refresh, which
        // answers first.
        System.setProperty("weather.api.url", stub);
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(1, false);
        assertTrue(Device.await(() -> page.getWeather() != null));
        WeatherResponse newer = page.getWeather();

        // Releasing the latch lets the older request answer late, with a temperature of −40. The
        // page must keep the newer answer.
        release.countDown();
        Device.settle(500);
        slow.stop(0);
        assertSame(newer, page.getWeather());
    }

    @SuppressWarnings("unchecked")
    private void show(WeatherFragment page, WeatherResponse weather) {
        // Sets the model's live data directly, as if a refresh had answered, so the page renders a
        // chosen answer without the network. The cast relies on getWeather returning a
        // MediatorLiveData.
        WeatherViewModel model = ViewModelProviders.of(page).get(WeatherViewModel.class);
        ((MediatorLiveData<WeatherResponse>) model.getWeather()).setValue(weather);
    }

    private WeatherBackground.Background drawnBackground() throws Exception {
        // Reads the weather view's private background field by reflection, to learn which
        // background it was told to draw.
        Field field = activity.findViewById(R.id.weather_view).getClass().getDeclaredField("background");
        field.setAccessible(true);
        return (WeatherBackground.Background) field.get(activity.findViewById(R.id.weather_view));
    }

    /** A loopback address where no server listens any more. */
    static String noServerUrl() throws Exception {
        // Port 0 lets the system choose a free port; stopping the server at once leaves a URL that
        // points at that port.
        WeatherServer stopped = WeatherServer.start(0);
        stopped.stop();
        return stopped.url();
    }

    static WeatherResponse fetch(City city) throws Exception {
        // Appends the weather path and coordinates to the configured base URL, so the base must
        // end with a slash. The answer is decoded with Gson into the same model the app uses.
        URL url = new URL(System.getProperty("weather.api.url") + "weather?latitude=" + city.latitude
                + "&longitude=" + city.longitude);
        try (InputStreamReader reader = new InputStreamReader(url.openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, WeatherResponse.class);
        }
    }
}
