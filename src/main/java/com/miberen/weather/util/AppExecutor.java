package com.miberen.weather.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's background thread: database work runs there, one task after another.
 */
public class AppExecutor {
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
