/*
 * Takes the most recent cached position among the enabled providers on the calling thread, then,
 * on the app's background executor, scans every city of CityRepository for the one closest to it
 * and posts the outcome to the main looper. No new position is requested, only last-known ones are
 * used. Each locate call ends in exactly one of onLocated or onFailed.
 */
package com.miberen.weather.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.miberen.weather.WeatherApplication;
import com.miberen.weather.db.CityRepository;
import com.miberen.weather.db.entry.City;

/**
 * Locates the device: its last known position, answered as the nearest city of the city table.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocated(City city);

        void onFailed();
    }

    /**
     * Answers on the main thread; onFailed without a location permission, a position or a city.
     */
    public static void locate(Context context, final LocationCallback callback) {
        // The Handler is bound to the main looper, so the posted answer runs on the main thread
        // whichever thread called locate.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Location location = lastKnownLocation(context);
        if (location == null) {
            // With no permission or no cached position, onFailed runs at once on the calling
            // thread, before locate returns.
            callback.onFailed();
            return;
        }
        // The scan over all cities runs on the single background executor, queued behind any task
        // already there, never on the caller's thread.
        WeatherApplication.getInstance().getAppExecutor().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final City city = nearestCity(location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (city != null) {
                            callback.onLocated(city);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    @SuppressWarnings("MissingPermission")
    private static Location lastKnownLocation(Context context) {
        // Either the fine or the coarse permission is enough; with neither, null is returned and
        // locate fails.
        if (!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers; the cached position with the greatest
        // getTime wins, so one with time 5000 beats one with 3000.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static City nearestCity(Location location) {
        City nearest = null;
        // Starting at Float.MAX_VALUE makes the first city the nearest so far; with an empty city
        // table the result stays null and locate answers onFailed. Because the test is strict, a
        // tie keeps the earlier city.
        float nearestDistance = Float.MAX_VALUE;
        // distanceBetween writes the distance in metres into distance[0]; the one array is reused
        // for every city.
        float[] distance = new float[1];
        for (City city : CityRepository.getInstance().getAllCities()) {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    city.latitude, city.longitude, distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = city;
            }
        }
        return nearest;
    }
}
