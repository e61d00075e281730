/*
 * Stand-in for the weather data service behind WeatherApi, listening on this machine's loopback.
 * It answers GET /weather?latitude=..&longitude=.. with the conditions now, 24 hourly and 7 daily
 * forecasts, every value worked out from the coordinates and the clock: temperatures from latitude
 * and season, sunrise and sunset from the sun's declination, times in the zone of the longitude.
 * A request without usable coordinates gets status 400.
 */
package com.miberen.weather.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Holds only the running HttpServer; weather is a static function of latitude, longitude and the
 * clock, so a test can call it with a fixed time and get the same body every time.
 */
public class WeatherServer {
    private static final long HOUR = 3600_000L;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, which Calendar numbers 1, comes first.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * The eight compass points clockwise from north, picked by direction().
     */
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    /** Icon codes and phrases; the last four bring rain or snow. */
    private static final int[] ICONS = {32, 30, 28, 26, 20, 21, 11, 12, 4, 14};
    /**
     * Parallel to ICONS: phrase() returns the entry at the same index.
     */
    private static final String[] PHRASES = {"晴朗", "局部多云", "大部多云", "多云", "雾", "霾", "小雨", "中雨", "雷阵雨", "小雪"};
    /**
     * Index of the first wet entry in ICONS; condition() and wet() both treat every index from
     * here up as rain or snow, so wet codes must stay at the end.
     */
    private static final int FIRST_WET = 6;

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts listening on loopback; port 0 takes a free one. */
    public static WeatherServer start(int port) throws IOException {
        // A backlog of 0 lets the system pick its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", WeatherServer::handle);
        server.start();
        return new WeatherServer(server);
    }

    /** The base URL for the app's setting weather.api.url. */
    public String url() {
        // Reads the bound port, so the URL is right even when start was given port 0.
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // NaN marks a missing coordinate; Math.abs(NaN) <= 90 is false, so any coordinate left NaN
        // ends in status 400.
        double latitude = Double.NaN;
        double longitude = Double.NaN;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            // The limit of 2 keeps any further '=' in the value; a pair without '=' has no
            // parts[1], and that exception is caught below like a number that fails to parse. A
            // repeated key keeps the last value that parses.
            String[] parts = pair.split("=", 2);
            try {
                if (parts[0].equals("latitude")) {
                    latitude = Double.parseDouble(parts[1]);
                } else if (parts[0].equals("longitude")) {
                    longitude = Double.parseDouble(parts[1]);
                }
            } catch (RuntimeException ignored) {
                // left NaN: not usable
            }
        }
        // Out of range or infinite values also give 400, e.g. latitude=91.
        int status = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 ? 200 : 400;
        // A 400 answer carries only the metadata object.
        JsonObject body = status == 200 ? weather(latitude, longitude, System.currentTimeMillis()) : new JsonObject();
        JsonObject metadata = new JsonObject();
        metadata.addProperty("status_code", status);
        // Expiry in epoch seconds, 900 s (15 minutes) after the request.
        metadata.addProperty("expire_time_gmt", System.currentTimeMillis() / 1000 + 900);
        body.add("metadata", metadata);
        // The length must be the UTF-8 byte count, not the character count, because the Chinese
        // phrases take several bytes each.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Headers go out before the body is written; closing the stream in the try block ends the
        // exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject weather(double lat, double lon, long now) {
        // Fixed offset from longitude in whole hours, no daylight saving: longitude 116.4 gives
        // 116.4 / 15 = 7.76, rounded to UTC+8; -122 gives UTC-8.
        TimeZone zone = new SimpleTimeZone((int) Math.round(lon / 15) * (int) HOUR, "local");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(zone);
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Local midnight of the current day, in epoch milliseconds.
        long today = day.getTimeInMillis();
        long dayNumber = Math.floorDiv(today + zone.getRawOffset(), 24 * HOUR);

        JsonArray daily = new JsonArray();
        for (int i = 0; i < 7; i++) {
            day.setTimeInMillis(today + i * 24 * HOUR);
            long number = dayNumber + i;
            int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
            double mean = meanTemp(lat, lon, dayOfYear, number);
            int icon = condition(lat, lon, number, mean);
            JsonObject forecast = new JsonObject();
            forecast.addProperty("dow", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            forecast.addProperty("num", i + 1);
            forecast.add("metric", metric(mean, (int) Math.round(mean), lat, lon, number, icon));
            // Each day's forecast is stamped 07:00 local time.
            forecast.addProperty("fcst_valid_local", format.format(today + i * 24 * HOUR + 7 * HOUR));
            // Since the zone offset is rounded from longitude, solar noon stays within half an
            // hour of 12:00, and both times count from that day's local midnight.
            double[] sun = sunTimes(lat, lon, dayOfYear, zone);
            forecast.addProperty("sunrise", format.format(today + i * 24 * HOUR + (long) (sun[0] * HOUR)));
            forecast.addProperty("sunset", format.format(today + i * 24 * HOUR + (long) (sun[1] * HOUR)));
            forecast.add("day", dayPart(lat, lon, number, icon));
            // Adding 1000 to the seed gives the night a different wind speed; icon and phrase stay
            // the day's.
            forecast.add("night", dayPart(lat, lon, number + 1000, icon));
            daily.add(forecast);
        }

        JsonArray hourly = new JsonArray();
        // Start of the next full hour: a request at 10:20 begins at 11:00, and one exactly at
        // 10:00 also begins at 11:00. Whole-hour offsets keep UTC and local hours aligned.
        long hour = now - now % HOUR + HOUR;
        for (int i = 0; i < 24; i++) {
            long time = hour + i * HOUR;
            JsonObject forecast = new JsonObject();
            forecast.addProperty("fcst_valid_local", format.format(time));
            // Taken per hour, so hours after midnight use the next day's mean and icon.
            int dayOfYear = dayOfYear(time, zone);
            long number = Math.floorDiv(time + zone.getRawOffset(), 24 * HOUR);
            double mean = meanTemp(lat, lon, dayOfYear, number);
            int icon = condition(lat, lon, number, mean);
            JsonObject metric = new JsonObject();
            metric.addProperty("temp", hourTemp(mean, time, zone));
            forecast.add("metric", metric);
            // Sent as a string here, unlike the number in metric().
            forecast.addProperty("pop", String.valueOf(wet(icon) ? 80 : 10));
            forecast.addProperty("uv_desc", uv(lat, dayOfYear));
            hourly.add(forecast);
        }

        double mean = meanTemp(lat, lon, dayOfYear(now, zone), dayNumber);
        int icon = condition(lat, lon, dayNumber, mean);
        int temp = hourTemp(mean, now, zone);
        JsonObject observation = new JsonObject();
        // Epoch seconds floored to ten minutes: 1234 s becomes 1200.
        observation.addProperty("valid_time_gmt", now / 1000 / 600 * 600);
        observation.addProperty("wx_phrase", phrase(icon));
        observation.addProperty("wx_icon", icon);
        // Dry readings range from 35 to 75 percent.
        observation.addProperty("rh", wet(icon) ? 90 : 35 + (int) (Math.abs(Math.sin(lat + lon + dayNumber)) * 40));
        observation.addProperty("wdir_cardinal", direction(lat, lon, dayNumber));
        observation.add("metric", metric(mean, temp, lat, lon, dayNumber, icon));

        JsonObject body = new JsonObject();
        body.add("conditionsshort", wrap("observation", observation));
        body.add("fcsthourly24short", wrap("forecasts", hourly));
        body.add("fcstdaily10short", wrap("forecasts", daily));
        return body;
    }

    /** The day's mean: warmer towards the equator, colder in the hemisphere's winter, and a day-to-day swing. */
    private static double meanTemp(double lat, double lon, int dayOfYear, long dayNumber) {
        // Peaks on day 200 and bottoms half a year later; signum flips it south of the equator and
        // cancels it at latitude 0. At latitude 40 the mean is about 22 on day 200 and about -2 in
        // mid-January, before the swing of up to 3 degrees.
        double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0) * Math.signum(lat);
        return 28 - 0.45 * Math.abs(lat) + 0.3 * Math.abs(lat) * season + 3 * Math.sin(dayNumber * 1.7 + lon);
    }

    /** Lowest about 3 o'clock, highest about 15 o'clock local time, 4 degrees either side of the mean. */
    private static int hourTemp(double mean, long time, TimeZone zone) {
        // Hour of the local day as a fraction: 07:30 gives 7.5, and cos(2π(7.5 - 15) / 24) ≈ -0.38
        // puts it 1.5 degrees below the mean.
        double hour = ((time + zone.getRawOffset()) % (24 * HOUR)) / (double) HOUR;
        return (int) Math.round(mean + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24));
    }

    private static int condition(double lat, double lon, long dayNumber, double mean) {
        // Fixed per place, moving 3 slots per day: latitude 39.9, longitude 116.4 gives
        // floor(546.63 + 849.72) = 1396, and on day 20000 index (1396 + 60000) % 10 = 6, icon 11.
        int index = (int) ((Math.floor(Math.abs(lat * 13.7 + lon * 7.3)) + dayNumber * 3) % ICONS.length);
        int icon = ICONS[index];
        // At or below 0 degrees any wet code becomes snow (14), and above it snow becomes rain
        // (11), so snow appears only on freezing days.
        if (mean <= 0 && index >= FIRST_WET) {
            return 14;
        }
        return icon == 14 && mean > 0 ? 11 : icon;
    }

    private static boolean wet(int icon) {
        for (int i = FIRST_WET; i < ICONS.length; i++) {
            if (ICONS[i] == icon) {
                return true;
            }
        }
        return false;
    }

    private static String phrase(int icon) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i] == icon) {
                return PHRASES[i];
            }
        }
        // Unreached for codes from condition(), which all come from ICONS.
        return "";
    }

    private static JsonObject metric(double mean, int temp, double lat, double lon, long dayNumber, int icon) {
        int windSpeed = windSpeed(lat, lon, dayNumber);
        JsonObject metric = new JsonObject();
        metric.addProperty("temp", temp);
        // A tenth of the wind speed off the temperature: 20 degrees with speed 15 gives 18.5.
        metric.addProperty("feels_like", temp - windSpeed / 10f);
        metric.addProperty("max_temp", (int) Math.round(mean + 4));
        metric.addProperty("min_temp", (int) Math.round(mean - 4));
        metric.addProperty("wspd", windSpeed);
        // Fog and haze (20, 21) give 2, rain or snow 6, otherwise 10.
        metric.addProperty("vis", icon == 20 || icon == 21 ? 2f : wet(icon) ? 6f : 10f);
        metric.addProperty("precip_total", wet(icon) ? 2.5f : 0f);
        metric.addProperty("pop", wet(icon) ? 80 : 10);
        return metric;
    }

    private static JsonObject dayPart(double lat, double lon, long dayNumber, int icon) {
        JsonObject part = new JsonObject();
        part.addProperty("phrase_32char", phrase(icon));
        // Depends only on wetness, unlike the hourly value from uv(), which depends on sun height.
        part.addProperty("uv_desc", wet(icon) ? "弱" : "中等");
        part.addProperty("wdir_cardinal", direction(lat, lon, dayNumber));
        part.addProperty("wspd", windSpeed(lat, lon, dayNumber));
        return part;
    }

    private static int windSpeed(double lat, double lon, long dayNumber) {
        // Between 5 and 25.
        return 5 + (int) (Math.abs(Math.cos(lat * lon + dayNumber)) * 20);
    }

    private static String direction(double lat, double lon, long dayNumber) {
        // floorMod keeps the index in 0 to 7 when lat + lon is negative, e.g. floor(-33.9 + 18.4)
        // = -16.
        return DIRECTIONS[(int) Math.floorMod((long) Math.floor(lat + lon) + dayNumber, (long) DIRECTIONS.length)];
    }

    private static String uv(double lat, int dayOfYear) {
        // Sun height at noon: at latitude 40 near the June solstice, 90 - |40 - 23.44| = 73.4,
        // "strong"; in December 26.6, "weak".
        double height = 90 - Math.abs(lat - declination(dayOfYear));
        return height > 60 ? "强" : height > 35 ? "中等" : "弱";
    }

    private static double declination(int dayOfYear) {
        // Reaches +23.44 near day 172 and -23.44 near day 355.
        return 23.44 * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
    }

    /** Sunrise and sunset as hours after local midnight. */
    private static double[] sunTimes(double lat, double lon, int dayOfYear, TimeZone zone) {
        // Cosine of the sunrise hour angle, cos H = -tan(latitude) tan(declination).
        double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination(dayOfYear)));
        // Clamping covers polar day, where halfDay is 12 and the sun is up from about 0 to 24
        // hours, and polar night, where halfDay is 0 and sunrise equals sunset.
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15;
        // Solar noon in zone time: longitude 116.4 in UTC+8 gives 12 + 8 - 7.76 = 12.24 hours.
        double noon = 12 + zone.getRawOffset() / (double) HOUR - lon / 15;
        return new double[]{noon - halfDay, noon + halfDay};
    }

    private static int dayOfYear(long time, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Nests each section under one key, e.g. {"conditionsshort": {"observation": {...}}}.
     */
    private static JsonObject wrap(String name, com.google.gson.JsonElement element) {
        JsonObject object = new JsonObject();
        object.add(name, element);
        return object;
    }
}
