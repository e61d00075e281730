/*
 * Paints the current Background as a two-colour vertical gradient and draws PARTICLE_COUNT shapes
 * of its Particle kind over it. Each particle's place is computed afresh every frame from its
 * index and one shared progress value, so no per-particle state is kept. While running is set,
 * each onDraw advances progress and schedules the next frame, so the animation lasts from resume
 * until pause; setDrawerType swaps the look and redraws.
 */
package com.miberen.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.miberen.weather.background.WeatherBackground;

/**
 * The main screen's animated background: the sky of the current Background with its rain, snow,
 * wind or clouds moving across it while the screen is resumed.
 */
public class DynamicWeatherView extends View {
    private static final int PARTICLE_COUNT = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * setDrawerType ignores null and the current value, so setting the same look again causes no
     * redraw.
     */
    private WeatherBackground.Background background = WeatherBackground.Background.DEFAULT;
    /**
     * progress stays in [0, 1); at 0.002 per frame one full cycle takes 500 frames.
     */
    private float progress;
    private boolean running;

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setDrawerType(WeatherBackground.Background background) {
        if (background != null && background != this.background) {
            this.background = background;
            invalidate();
        }
    }

    /**
     * resume only sets the flag and invalidates; from then on onDraw keeps scheduling frames by
     * itself.
     */
    public void resume() {
        running = true;
        invalidate();
    }

    /**
     * With running cleared, the frame being drawn schedules no further one, so the loop stops
     * there.
     */
    public void pause() {
        running = false;
    }

    public void release() {
        pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A new gradient is built every frame from the current height, so a resize or a new look
        // needs no extra bookkeeping.
        paint.setShader(new LinearGradient(0, 0, 0, height, background.topColor, background.bottomColor,
                Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(1.5f * density);
        for (int i = 0; i < PARTICLE_COUNT; i++) {
            // x spreads particles across the width by index: i = 3 gives 111 % 100 = 11, so 11% of
            // the width.
            float x = (i * 37 % 100) / 100f * width;
            // phase adds a fixed offset to progress times 1, 2 or 3, giving three speeds; i = 1 at
            // progress 0.5 gives (0.53 + 0.5 × 2) % 1 = 0.53. It becomes y for falling shapes and
            // drift for sideways ones.
            float phase = ((i * 53 % 100) / 100f + progress * (1 + i % 3)) % 1f;
            drawParticle(canvas, i, x, phase * height, phase * width);
        }
        if (running) {
            // The modulo keeps progress below 1, and postInvalidateOnAnimation asks for the next
            // onDraw at the display's next frame.
            progress = (progress + 0.002f) % 1f;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void drawParticle(Canvas canvas, int i, float x, float y, float drift) {
        WeatherBackground.Particle particle = background.particle;
        // RAIN_SNOW alternates shapes: even indices draw rain lines, odd ones snowflakes.
        if (particle == WeatherBackground.Particle.RAIN_SNOW) {
            particle = i % 2 == 0 ? WeatherBackground.Particle.RAIN : WeatherBackground.Particle.SNOW;
        }
        switch (particle) {
            case RAIN:
                canvas.drawLine(x, y, x - 3 * density, y + 14 * density, paint);
                break;
            case SNOW:
                canvas.drawCircle(x, y, 2.5f * density, paint);
                break;
            case STREAK:
                // Streaks move sideways with drift; their row is x / 2, so it lies between the top
                // and half the view's width below it.
                canvas.drawLine(drift, x / 2, drift + 40 * density, x / 2, paint);
                break;
            case CLOUD:
                // Only the first five indices draw clouds, as large circles in a colour of their
                // own; the shared paint's colour is set back afterwards for the later particles.
                if (i < 5) {
                    paint.setColor(0x22ffffff);
                    canvas.drawCircle(drift, x / 3, 60 * density, paint);
                    paint.setColor(0x99ffffff);
                }
                break;
            default:
                break;
        }
    }
}
