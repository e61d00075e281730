package com.miberen.weather;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.LruCache;

import com.google.gson.Gson;
import com.miberen.weather.db.CityRepository;
import com.miberen.weather.db.cache.WeatherCache;
import com.miberen.weather.db.entry.City;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.stub.WeatherServer;
import com.miberen.weather.util.LoadingDialog;
import com.miberen.weather.viewmodel.SelectCityViewModel;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part for the start command and the tests: the weather stand-in on loopback
 * with the app's setting pointed at it, the location permission, a position, and time passing.
 */
public class Device {
    private static WeatherServer server;

    public static void startWeatherServer() throws Exception {
        if (server == null) {
            server = WeatherServer.start(0);
        }
        System.setProperty("weather.api.url", server.url());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Points the app at a weather service on a slow network: it answers each request with the given
     * answer once released (or after 5 s).
     */
    public static HttpServer useSlowServer(WeatherResponse answer, final CountDownLatch release) throws IOException {
        final byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/weather", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("weather.api.url", "http://localhost:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Lets the main looper and the clock run until the condition holds (10 s at most). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets the app run for a while, for what should not happen. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs a piece of database work on the app's background thread, after what is queued there. */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        WeatherApplication.getInstance().getAppExecutor().getBackgroundExecutor().execute(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Selects a city as the app does, on its background thread. */
    public static void select(City city) throws Exception {
        inBackground(() -> {
            CityRepository.getInstance().selectCity(city);
            return null;
        });
    }

    public static List<City> cities() throws Exception {
        return inBackground(() -> CityRepository.getInstance().getAllCities());
    }

    /** The app's singletons outlive a test's application: each test starts with none. */
    public static void reset() throws Exception {
        inBackground(() -> null);
        setStatic(CityRepository.class, "instance", null);
        setStatic(SelectCityViewModel.class, "instance", null);
        setStatic(LoadingDialog.class, "dialog", null);
        ((LruCache<?, ?>) getStatic(WeatherCache.class, "cache")).evictAll();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
