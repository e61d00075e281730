/*
 * Draws a wind panel and a dashed sunrise-to-sunset arc for today's weather, animating every
 * frame. setData stores the observation and today's forecast. onSizeChanged derives all geometry
 * from the view height: text size, arc, a teardrop shape and a triangle. onDraw draws nothing
 * until both an observation and a forecast are set. Each frame turns three copies of the teardrop
 * by an amount tied to wind speed, and schedules the next frame only while the view is on screen.
 */
package com.miberen.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.miberen.weather.model.DailyForecast;
import com.miberen.weather.model.Observation;
import com.miberen.weather.model.WeatherResponse;
import com.miberen.weather.util.FontUtils;
import com.miberen.weather.util.TimeUtil;

/**
 * 风速和日出日落
 */

public class AstroView extends View {

    private int viewWidth;
    private int viewHeight;
    private float arcTop;
    private float arcRadius;
    private float textOffset;
    /**
     * Rotation in turns, from 0 to 1. onDraw advances it each frame and wraps it to 0 once it
     * passes 1.
     */
    private float sunProgress;

    private float needleLength;

    /**
     * Angle of the arc's ends below the horizontal. It matches the arc's −165° start with a 150°
     * sweep, and the 15° offset of the sun angle in onDraw.
     */
    final float tiltAngle = 15.0f;
    private Path arcPath = new Path();
    private RectF arcBounds = new RectF();
    private Path sunPath = new Path();
    private Path needlePath = new Path();

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final DashPathEffect dashEffect;

    private DailyForecast astroTime;
    private Observation wind;
    private WeatherResponse weatherData;

    private final float density;

    private boolean isNight;

    private Rect visibleRect = new Rect();

    public AstroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        final float dashSize = 3.0f * density;
        dashEffect = new DashPathEffect(new float[]{dashSize, dashSize}, 1.0f);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(density);
        textPaint.setTextAlign(Paint.Align.CENTER);

        if (!isInEditMode()) {
            textPaint.setTypeface(FontUtils.getTypeface(context));
        }
    }

    public void setData(WeatherResponse data) {
        try {
            // Invalid data is ignored and the previous values are kept.
            if (data == null || !data.isValid()) {
                return;
            }
            weatherData = data;
            isNight = weatherData.isNight();
            wind = data.getObservation();
            DailyForecast forecast = data.getTodayForecast();
            // A null forecast keeps the one from an earlier call, while wind is overwritten even
            // with null. If wind ends up null, onDraw draws nothing.
            if (forecast != null) {
                astroTime = forecast;
            }
            if (wind != null || astroTime != null) {
                invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here also ends the frame loop, because postInvalidateOnAnimation at the end is
        // not reached.
        if (astroTime == null || wind == null) {
            return;
        }
        textPaint.setColor(Color.WHITE);
        final float titleOffset = textPaint.getTextSize();
        try {
            float radius = titleOffset * 2.0f;

            textPaint.setStrokeWidth(density);
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setColor(0x55ffffff);
            textPaint.setPathEffect(dashEffect);
            canvas.drawPath(arcPath, textPaint);
            textPaint.setPathEffect(null);
            textPaint.setColor(Color.WHITE);
            int restoreCount = canvas.save();
            // Puts the origin at the triangle's apex, needleLength above the horizontal line, so
            // the triangle drawn downward ends on that line at arcTop + titleOffset. The wind
            // labels sit 3 text sizes to the right of this origin.
            canvas.translate((viewWidth / 2.0f) - needleLength * 1f, arcTop + titleOffset - needleLength);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("风速",
                    radius + titleOffset, -titleOffset, textPaint);
            canvas.drawText(wind.metric.windSpeed + "km/h " + wind.windDirection,
                    radius + titleOffset, 0, textPaint);

            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(needlePath, textPaint);

            canvas.rotate(sunProgress * 360.0f);
            float windSpeed = 0.0f;

            try {
                windSpeed = wind.metric.windSpeed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Speeds below 0.75 are raised to 0.75, so the shape always turns. For example, 20
            // km/h adds 0.02 turns per frame, one full turn in 50 frames. If reading the speed
            // throws, 0 is used, which also becomes 0.75.
            sunProgress += Math.max(windSpeed, 0.75f) * 0.001f;
            if (sunProgress > 1.0f) {
                sunProgress = 0.0f;
            }
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(sunPath, textPaint);
            // Three copies 120° apart share the rotation applied above.
            canvas.rotate(120.0f);
            canvas.drawPath(sunPath, textPaint);
            canvas.rotate(120.0f);
            canvas.drawPath(sunPath, textPaint);
            canvas.restoreToCount(restoreCount);
            textPaint.setStyle(Paint.Style.STROKE);
            // The line spans the arc's full diameter, from center − arcRadius to center +
            // arcRadius.
            float lineStart = viewWidth / 2.0f - arcRadius;
            canvas.drawLine(lineStart, arcTop + titleOffset, viewWidth - lineStart, arcTop + titleOffset, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.RIGHT);

            // The sunrise and sunset labels are centred under the two ends of that line, at 10.5
            // text sizes from the top, one text size below the line.
            final float sunTextOffset = (viewWidth / 2.0f) - arcRadius;
            textPaint.setTextAlign(Paint.Align.CENTER);

            String rise = TimeUtil.formatTime(astroTime.sunrise);
            String set = TimeUtil.formatTime(astroTime.sunset);
            canvas.drawText("日出 " + rise, sunTextOffset, 10.5f * titleOffset + textOffset, textPaint);
            canvas.drawText(set + " 日落", viewWidth - sunTextOffset, 10.5f * titleOffset + textOffset, textPaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The sun marker is drawn only by day, as reported by the response in setData.
            if (!isNight) {

                canvas.save();
                canvas.translate(viewWidth / 2.0f, arcRadius + titleOffset);
                long rise = TimeUtil.parseTime(astroTime.sunrise);
                long set = TimeUtil.parseTime(astroTime.sunset);

                // Maps the time since sunrise onto the 150° arc starting at 15°. Halfway between
                // sunrise and sunset gives 15 + 150 × 0.5 = 90°, the top. Times before sunrise or
                // after sunset are not clamped, so the angle then falls outside 15 to 165.
                float angle = 15.0f + 150.0f * ((float)(System.currentTimeMillis() - rise) / (float)(set - rise));
                float sunRadius = 4.0f * density;
                // The origin is the arc's center (its bounds start at textSize and have radius
                // arcRadius). Rotating clockwise by angle and stepping −arcRadius along x lands on
                // the arc itself.
                canvas.rotate(angle);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setStrokeWidth(1.333f * density);
                canvas.translate(-arcRadius, 0.0f);
                // Undoes the rotation so the rays are laid out in screen orientation around the
                // marker.
                canvas.rotate(-angle);

                canvas.drawCircle(0.0f, 0.0f, sunRadius, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                for (int i = 0; i < 8; i++) {
                    // Eight rays at 45° steps, each running from 1.6 to 2.24 sun radii from the
                    // center.
                    float sinl = (float) (Math.sin(Math.toRadians(i * 45)) * sunRadius * 1.6f);
                    float cosl = (float) (Math.cos(Math.toRadians(i * 45)) * sunRadius * 1.6f);
                    canvas.drawLine(0 + cosl, 0 + sinl, 0 + cosl * 1.4f, 0 + sinl * 1.4f, textPaint);
                }
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The next frame is requested only while some part of the view is on screen. Otherwise the
        // loop stops until something else invalidates the view.
        getGlobalVisibleRect(visibleRect);
        if (!visibleRect.isEmpty()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        try {
            // Every size below scales with the height. For example, h = 240 px gives text 20,
            // arcTop 170 and arcRadius 170 / (1 − sin 15°) ≈ 229.
            float textSize = viewHeight / 12f;
            textPaint.setTextSize(textSize);
            textOffset = measureTextOffset(textPaint);
            arcPath.reset();

            arcTop = textSize * 8.5f;
            // Chosen so that arcRadius × (1 − sin 15°) = arcTop. This puts both ends of the −165°
            // to −15° arc at y = textSize + arcTop, the height of the horizontal line in onDraw.
            arcRadius = (float) (arcTop / (1.0 - Math.sin(Math.toRadians(tiltAngle))));
            float delta = viewWidth / 2.0f - arcRadius;

            arcBounds.left = delta;
            arcBounds.top = textSize;
            arcBounds.right = viewWidth - delta;
            arcBounds.bottom = textSize + arcRadius * 2.0f;
            // Starts at −165° and sweeps 150° clockwise to −15°, the upper part of the circle.
            arcPath.addArc(arcBounds, -165, 150);

            sunPath.reset();
            final float size = 0.2f * textSize;
            final float s1 = 2.0f * textSize;
            final float s2 = size * 1.6f;
            // Lower half circle of radius 0.2 text sizes, centred 1.6 of that radius above the
            // origin. Two curves then meet at a tip 2 text sizes higher, leaving a gap around the
            // rotation point.
            sunPath.addArc(new RectF(-size, -size - s2, size, size - s2), 0, 180);
            sunPath.quadTo(-size * 1.0f, -s1 * 0.5f - s2, 0, -s1 - s2);
            sunPath.quadTo(size * 1.0f, -s1 * 0.5f - s2, size, -s2);
            sunPath.close();

            needlePath.reset();
            // Triangle from its apex at the origin down to a base 0.5 text sizes wide at
            // needleLength, which is 4 text sizes.
            float length = 1f * 0.25f * textSize;
            needlePath.moveTo(0f, 0f);
            needleLength = 4.0f * textSize;
            needlePath.lineTo(length, needleLength);
            needlePath.lineTo(-length, needleLength);
            needlePath.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Amount to add to a y value so that, used as the baseline, it vertically centres the text's
     * top-to-bottom box on that y.
     */
    private float measureTextOffset(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -(fm.bottom - fm.top) / 2.0f - fm.top;
    }

}
