/*
 * A LinearLayout whose background color is chosen once, at construction, from the device's local
 * hour: hours 7 through 18 use the day color and all other hours the night color. The color is not
 * updated later, so a view created at 18:59 keeps the day color past 19:00.
 */
package com.miberen.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miberen.weather.R;

import java.util.Calendar;

/**
 * 背景色依据早晚七点进行切换
 */
public class CardBackgroundLinearLayout extends LinearLayout {

    public CardBackgroundLinearLayout(Context context) {
        this(context, null);
    }

    public CardBackgroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardBackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 7 && hour <= 18) {
            setBackgroundColor(getResources().getColor(R.color.card_bg_trans_day));
        }
        else {
            setBackgroundColor(getResources().getColor(R.color.card_bg_trans_night));
        }
    }
}
