/*
 * Draws up to seven days of forecast as two smoothed lines for highs and lows, with temperature
 * labels above and below and condition and wind text under each day. setData turns the forecast
 * list into DayForecast items with temperatures normalized around the range midpoint. onDraw lays
 * them out from the view height and advances animProgress on each draw. The lines reveal left to
 * right over the first 60% of the animation, and the labels fade in over the rest. Passing the
 * same list again only replays the animation.
 */
package com.miberen.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.miberen.weather.model.DailyForecast;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.FontUtils;

import java.util.List;

/**
 * 天气预报折线图
 */

public class DailyForecastView extends View {

    private int viewWidth;
    private int viewHeight;
    private Path highPath = new Path();
    private Path lowPath = new Path();
    /**
     * Animation position from 0 to 1, raised by 0.025 per frame, so a full run takes 40 frames.
     */
    private float animProgress = 0f;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private DayForecast[] dayItems;
    private List<DailyForecast> forecastList;

    public DailyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        if (!isInEditMode()) {
            initPaint(context);
        }
    }

    private void initPaint(Context context) {
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(1.0f * density);
        textPaint.setTextSize(12.0f * density);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(FontUtils.getTypeface(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        textPaint.setStyle(Paint.Style.FILL);
        // Layout scales with height. For example, h = 360 px gives text 20, the zero line at 120
        // and scale 160, so a normalized value of 0.5 sits 80 px above the zero line.
        final float textSize = viewHeight / 18.0f;
        textPaint.setTextSize(textSize);
        float textOffset = measureTextOffset(textPaint);
        float scale = textSize * 8.0f;

        float tempLineY = 6.0f * textSize;
        // With no items, or only one, a flat line is drawn at the zero level and no animation
        // frame is scheduled.
        if (dayItems == null || dayItems.length <= 1) {
            canvas.drawLine(0, tempLineY, viewWidth, tempLineY, textPaint);
            return;
        }
        float deltaX = viewWidth * 1f / dayItems.length;

        highPath.reset();
        lowPath.reset();
        int count = dayItems.length;
        float[] pointsX = new float[count];
        float[] pointHigh = new float[count];
        float[] pointLow = new float[count];
        float alphaAnim = 0;
        float pathAnim = 0;
        // Labels stay transparent until 0.6 and reach full alpha at 1.0. For example, progress 0.8
        // gives (0.8 − 0.6) / 0.4 = 0.5, an alpha of 127.
        if (animProgress >= 0.6f) {
            alphaAnim = (animProgress - 0.6f) / 0.4f;
        }
        if (animProgress >= 0.6f) {
            pathAnim = 1.0f;
        } else {
            pathAnim = animProgress / 0.6f;
        }
        textPaint.setAlpha((int) (255 * alphaAnim));
        for (int i = 0; i < count; i++) {
            DayForecast day = dayItems[i];
            // Each day gets an equal column and is centred in it. For example, 7 days on 700 px
            // put the first point at 50 and the next at 150.
            pointsX[i] = deltaX * i + deltaX / 2.0f;
            // Normalized values run from −0.5 to 0.5, so every point stays within scale / 2 of
            // tempLineY. The high label sits one text size above its point and the low label one
            // below.
            pointHigh[i] = tempLineY - day.normalizedHigh * scale;
            pointLow[i] = tempLineY - day.normalizedLow * scale;
            canvas.drawText(day.highTemp + "°", pointsX[i], pointHigh[i] - textSize + textOffset, textPaint);
            canvas.drawText(day.lowTemp + "°", pointsX[i], pointLow[i] + textSize + textOffset, textPaint);
            float weatherOffset = textSize * 13.5f;
            canvas.drawText(day.condition, pointsX[i], weatherOffset + textOffset, textPaint);
            weatherOffset += (1.5f * textSize);
            canvas.drawText(day.windSpeed + "", pointsX[i], weatherOffset + textOffset, textPaint);
            weatherOffset += (1.5f * textSize);
            canvas.drawText(day.windDirection, pointsX[i], weatherOffset + textOffset, textPaint);
        }

        textPaint.setAlpha(0xff);
        // Each segment curves from a day's point to the midpoint with the next day. The first
        // segment starts at x = 0 at the first day's height, and the last one is extended to
        // viewWidth, so both lines span the full width.
        for (int i = 0; i < count - 1; i++) {
            float mx = (pointsX[i] + pointsX[i + 1]) / 2.0f;
            float mHigh = (pointHigh[i] + pointHigh[i + 1]) / 2.0f;
            float mLow = (pointLow[i] + pointLow[i + 1]) / 2.0f;
            if (i == 0) {
                highPath.moveTo(0, pointHigh[i]);
                lowPath.moveTo(0, pointLow[i]);
            }
            // Control points at the day's own height make the curve flat at each data point.
            highPath.cubicTo(pointsX[i] - 1f, pointHigh[i], pointsX[i], pointHigh[i], mx, mHigh);
            lowPath.cubicTo(pointsX[i] - 1f, pointLow[i], pointsX[i], pointLow[i], mx, mLow);
            if (i == count - 2) {
                highPath.cubicTo(pointsX[i + 1] - 1f, pointHigh[i + 1], pointsX[i + 1], pointHigh[i + 1], viewWidth, pointHigh[i + 1]);
                lowPath.cubicTo(pointsX[i + 1] - 1f, pointLow[i + 1], pointsX[i + 1], pointLow[i + 1], viewWidth, pointLow[i + 1]);
            }
        }
        textPaint.setStyle(Paint.Style.STROKE);
        // The clip width grows with pathAnim, revealing the lines from left to right. At pathAnim
        // 1 no clip is needed.
        boolean useClip = pathAnim < 1.0f;
        if (useClip) {
            canvas.save();
            canvas.clipRect(0, 0, viewWidth * pathAnim, viewHeight);
        }
        canvas.drawPath(highPath, textPaint);
        canvas.drawPath(lowPath, textPaint);
        if (useClip) {
            canvas.restore();
        }
        // Frames keep coming until progress reaches 1, then stop until setData resets it.
        if (animProgress < 1.0f) {
            animProgress += 0.025f;
            animProgress = Math.min(animProgress, 1.0f);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setData(WeatherResponse data) {
        if (data == null || !data.isValid()) {
            return;
        }
        // The same list instance means unchanged data, so only the animation restarts.
        if (forecastList == data.getDailyForecasts()) {
            animProgress = 0.0f;
            invalidate();
            return;
        }
        forecastList = data.getDailyForecasts();
        if (forecastList == null || forecastList.size() == 0) {
            return;
        }
        // At most seven days are used, even when more are provided.
        dayItems = new DayForecast[Math.min(forecastList.size(), 7)];
        int maxHigh = Integer.MIN_VALUE;
        int minLow = Integer.MAX_VALUE;

        try {
            for (int i = 0; i < dayItems.length; i++) {
                DailyForecast day = forecastList.get(i);
                int high = day.metric.maxTemp;
                int low = day.metric.minTemp;
                if (maxHigh < high) {
                    maxHigh = high;
                }
                if (minLow > low) {
                    minLow = low;
                }

                DayForecast item = new DayForecast();
                item.highTemp = high;
                item.lowTemp = low;
                item.condition = day.getDisplayName();
                // Wind text comes from the day part when present, otherwise from the night part.
                item.windDirection = day.day != null ? day.day.windDirection : day.night.windDirection;
                item.windSpeed = day.day != null ? day.day.getWindSpeed() : day.night.getWindSpeed();
                dayItems[i] = item;
            }

            // Range and midpoint across all shown days. For example, highs up to 30 and lows down
            // to 10 give range 20 and center 20, so a high of 30 normalizes to 0.5 and a low of 10
            // to −0.5.
            float normalizeScale = Math.abs(maxHigh - minLow);
            float center = (maxHigh + minLow) / 2.0f;
            for (DayForecast day : dayItems) {
                day.normalizedHigh = (day.highTemp - center) / normalizeScale;
                day.normalizedLow = (day.lowTemp - center) / normalizeScale;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the forecast drops all items, so onDraw falls back to the
            // flat line.
            dayItems = null;
        }

        animProgress = 0.0f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Baseline offset that vertically centres text on a given y, computed from the paint's font
     * metrics.
     */
    public static float measureTextOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -(fm.bottom - fm.top) / 2.0f - fm.top;
    }

    /**
     * Inner class holding one day's display strings, raw temperatures and their normalized values.
     */
    public class DayForecast {
        public String windDirection;
        public String windSpeed;
        public String condition;

        public int highTemp;
        public int lowTemp;

        public float normalizedHigh;
        public float normalizedLow;
    }
}
