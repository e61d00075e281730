/*
 * Pairs each Background constant with the two colours of a vertical gradient and one Particle
 * kind; the enums hold data only. DynamicWeatherView reads topColor, bottomColor and particle from
 * the current constant on every frame, so changing an entry here changes the drawn sky at once.
 */
package com.miberen.weather.background;

/**
 * The looks of the main screen's animated background: for each kind of weather, by day (_D) and by
 * night (_N), the colours of its sky and what moves across it.
 */
public class WeatherBackground {

    /**
     * NONE draws nothing over the gradient, and RAIN_SNOW has no shape of its own:
     * DynamicWeatherView draws even-indexed particles as RAIN and odd ones as SNOW.
     */
    public enum Particle {
        NONE, RAIN, SNOW, RAIN_SNOW, STREAK, CLOUD
    }

    public enum Background {
        CLEAR_D(0xff3b8ed4, 0xff7cc0f0, Particle.NONE),
        CLEAR_N(0xff0d1b3e, 0xff2a4172, Particle.NONE),
        RAIN_SNOW_D(0xff5b7a8f, 0xff9fb3c0, Particle.RAIN_SNOW),
        RAIN_SNOW_N(0xff1f2c38, 0xff3c5060, Particle.RAIN_SNOW),
        WIND_D(0xff8aa1b1, 0xffc2cfd8, Particle.STREAK),
        WIND_N(0xff27313b, 0xff47535e, Particle.STREAK),
        RAIN_D(0xff41617a, 0xff7894a8, Particle.RAIN),
        RAIN_N(0xff141f2b, 0xff2f4252, Particle.RAIN),
        SNOW_D(0xff7d9bb5, 0xffd3e0ea, Particle.SNOW),
        SNOW_N(0xff2a3848, 0xff56687a, Particle.SNOW),
        FOG_D(0xff8c959c, 0xffb9c0c5, Particle.CLOUD),
        FOG_N(0xff34393d, 0xff54595d, Particle.CLOUD),
        HAZE_D(0xff9c8f6e, 0xffc9bd9a, Particle.CLOUD),
        HAZE_N(0xff3b3527, 0xff5f5641, Particle.CLOUD),
        CLOUDY_D(0xff5e8db3, 0xff9dbdd6, Particle.CLOUD),
        CLOUDY_N(0xff1b2838, 0xff3a4d63, Particle.CLOUD),
        OVERCAST_D(0xff6d7a86, 0xffa3adb6, Particle.CLOUD),
        OVERCAST_N(0xff22282e, 0xff41484f, Particle.CLOUD),
        /**
         * DEFAULT is the look DynamicWeatherView starts with until setDrawerType is given another
         * constant.
         */
        DEFAULT(0xff3f6f96, 0xff7aa3c2, Particle.NONE),
        UNKNOWN_D(0xff52748f, 0xff8ea9bd, Particle.NONE);

        /**
         * Colours are ARGB ints as LinearGradient takes them; topColor is used at the view's top
         * edge and bottomColor at its bottom.
         */
        public final int topColor;
        public final int bottomColor;
        public final Particle particle;

        Background(int topColor, int bottomColor, Particle particle) {
            this.topColor = topColor;
            this.bottomColor = bottomColor;
            this.particle = particle;
        }
    }
}
