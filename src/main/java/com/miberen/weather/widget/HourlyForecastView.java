/*
 * Draws hourly temperatures as a polyline, with a temperature label and a time label on every
 * fourth hour. setData keeps the list, finds its highest and lowest temperature and asks for a
 * redraw; onDraw then derives every size from the view's height, so the chart scales with it.
 * Null, invalid or empty data leaves the previous chart in place.
 */
package com.miberen.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.miberen.weather.model.HourlyForecast;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.FontUtils;
import com.miberen.weather.util.TimeUtil;

import java.util.List;

/**
 * 逐小时预报折线图
 */
public class HourlyForecastView extends View {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path tempPath = new Path();
    private List<HourlyForecast> forecastList;
    /**
     * maxTemp and minTemp fix the vertical scale and mean something only once forecastList is set.
     */
    private int maxTemp;
    private int minTemp;

    public HourlyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!isInEditMode()) {
            textPaint.setTypeface(FontUtils.getTypeface(context));
        }
    }

    public void setData(WeatherResponse data) {
        if (data == null || !data.isValid() || data.getHourlyForecasts() == null
                || data.getHourlyForecasts().isEmpty()) {
            return;
        }
        forecastList = data.getHourlyForecasts();
        // Starting from the extreme ints lets the first hour set both bounds: temperatures 12, 18
        // and 15 give max 18 and min 12.
        maxTemp = Integer.MIN_VALUE;
        minTemp = Integer.MAX_VALUE;
        for (HourlyForecast hour : forecastList) {
            maxTemp = Math.max(maxTemp, hour.metric.temp);
            minTemp = Math.min(minTemp, hour.metric.temp);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (forecastList == null) {
            return;
        }
        int count = forecastList.size();
        // Everything is measured in text sizes: a 200 px tall view uses 20 px text, puts the line
        // between 40 and 100 px and the time row at 140 px.
        float textSize = getHeight() / 10.0f;
        textPaint.setTextSize(textSize);
        // Each hour gets an equal column, and its point sits at the column's centre.
        float deltaX = getWidth() * 1f / count;
        float lineTop = 2.0f * textSize;
        float lineHeight = 3.0f * textSize;
        // At least 1, so a flat day where max equals min divides by 1 and draws its line at
        // lineTop.
        float range = Math.max(maxTemp - minTemp, 1);
        tempPath.reset();
        textPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            HourlyForecast hour = forecastList.get(i);
            float x = deltaX * i + deltaX / 2.0f;
            // Hotter hours sit higher: max maps to lineTop and min to lineTop + lineHeight, so
            // with max 18 and min 12 a 15° hour lands halfway.
            float y = lineTop + (maxTemp - hour.metric.temp) / range * lineHeight;
            if (i == 0) {
                tempPath.moveTo(x, y);
            } else {
                tempPath.lineTo(x, y);
            }
            // Labels go on hours 0, 4, 8 and so on, while the line still passes through every
            // hour.
            if (i % 4 == 0) {
                drawLabel(canvas, hour.metric.temp + "°", x, y - textSize / 2);
                drawLabel(canvas, TimeUtil.formatTime(hour.validDate), x, 7.0f * textSize);
            }
        }
        // The same TextPaint draws the line, switched to STROKE so the path is outlined, one
        // density unit wide.
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(tempPath, textPaint);
    }

    /** Draws a label centred on x, moved in so that it shows whole inside the view. */
    private void drawLabel(Canvas canvas, String text, float x, float y) {
        float half = textPaint.measureText(text) / 2;
        // Clamps the centre to [half, width − half]: a 40 px wide label asked at x = 5 is drawn
        // centred at 20.
        canvas.drawText(text, Math.max(half, Math.min(x, getWidth() - half)), y, textPaint);
    }
}
