/*
 * Checks under Robolectric that the first start fills the city table and that running the
 * application's onCreate again neither reseeds it nor clears a selection. Device supplies the
 * hooks for reading, selecting and resetting cities, and find is shared with the other tests.
 */
package com.miberen.weather;

import com.miberen.weather.db.entry.City;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        // Device.reset runs after every test, whether it passed or failed.
        Device.reset();
    }

    @Test
    public void firstStartSeedsTheCityTableAndASecondStartLeavesItAsItIs() throws Exception {
        List<City> cities = Device.cities();
        assertEquals(16, cities.size());
        City pudong = find(cities, "浦东");
        assertEquals(Integer.valueOf(1), pudong.hot);
        assertEquals(Integer.valueOf(0), find(cities, "南岗").hot);
        Device.select(pudong);

        // A second onCreate stands for another start; the 16 rows and the selection of 浦东 must
        // come through it.
        Device.app().onCreate();

        cities = Device.cities();
        assertEquals(16, cities.size());
        assertTrue(find(cities, "浦东").selected());
    }

    static City find(List<City> cities, String county) {
        for (City city : cities) {
            if (county.equals(city.county)) {
                return city;
            }
        }
        // Fails the calling test with the missing county's name instead of returning null.
        throw new AssertionError("no city " + county);
    }
}
