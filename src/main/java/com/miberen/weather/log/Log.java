/*
 * Sends each message to android.util.Log under the tag Weather, one method per level.
 * String.valueOf turns a null message into the text "null" before the platform call.
 */
package com.miberen.weather.log;

/**
 * The app's one logger, over android.util.Log under one tag.
 */
public class Log {
    private static final String TAG = "Weather";

    public static void debug(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        android.util.Log.v(TAG, String.valueOf(msg));
    }
}
