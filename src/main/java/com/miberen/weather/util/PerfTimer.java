package com.miberen.weather.util;

import android.os.SystemClock;

import com.miberen.weather.log.Log;

/**
 * Logs the time a piece of work takes: each mark the time since the start, finish the total.
 */
public class PerfTimer {
    private final String name;
    private final long start = SystemClock.elapsedRealtime();

    public PerfTimer(String name) {
        this.name = name;
    }

    public void mark(String label) {
        Log.debug(name + " " + label + ": " + (SystemClock.elapsedRealtime() - start) + "ms");
    }

    public void finish() {
        Log.debug(name + " finished in " + (SystemClock.elapsedRealtime() - start) + "ms");
    }
}
