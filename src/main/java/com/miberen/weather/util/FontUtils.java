package com.miberen.weather.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {
    /**
     * The typeface of the chart views.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
