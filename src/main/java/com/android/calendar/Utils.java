/*
 * Static helpers whose only shared state is the set of time-zone callbacks, filled by getTimeZone
 * and drained by setTimeZone. Settings are read from two stores: some from the default shared
 * preferences, others from GeneralPreferences.getSharedPreferences. Date formatting and the
 * midnight scheduling work in the home time zone that getTimeZone returns. The weather lookups
 * build a request from the first of a comma-separated list of locations and the temperature
 * setting, and hand the whole list to a response handler so it can retry with the rest.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Shared helpers of the calendar: screen measures, theme and colour settings, the home time
 * zone, ringtone and vibrate settings, and the weather lookups.
 */
public class Utils {

    /**
     * Both keys live in GeneralPreferences.getSharedPreferences; a false flag and the zone string
     * "auto" each mean the device's own zone.
     */
    private static final String KEY_HOME_TZ_ENABLED = "preferences_home_tz_enabled";
    private static final String KEY_HOME_TZ = "preferences_home_tz";

    // Callbacks handed to getTimeZone; each runs again when the home time zone changes.
    private static final Set<Runnable> timeZoneCallbacks = new LinkedHashSet<Runnable>();

    public static boolean isL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isJellybean43OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Rounded to the nearest pixel: 3dp at density 1.5 is 4.5px and gives 5.
     */
    public static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int actionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Uses the theme's actionBarSize when the attribute resolves; otherwise 56dp converted to
        // pixels.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data,
                    context.getResources().getDisplayMetrics());
        }
        return dpToPixels(context, 56);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, so that one is returned and nothing is drawn.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, such as
        // a plain colour, and createBitmap rejects sizes below 1, so those drawables become a 1x1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Cross-fades the image view from what it shows to the given drawable. */
    public static void swapDrawable(ImageView imageView, Drawable drawable) {
        Drawable current = imageView.getDrawable();
        // With nothing shown yet, the fade starts from transparent instead of failing on a null
        // layer.
        if (current == null) current = new ColorDrawable(Color.TRANSPARENT);
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {current, drawable});
        // Cross-fade also fades the old layer out, so a smaller new image does not leave the old
        // one showing around it; the fade lasts 300 ms.
        transition.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transition);
        transition.startTransition(300);
    }

    /** Theme value "1" of the theme setting is the dark theme. */
    public static boolean isDarkTheme(Context context) {
        return "1".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(GeneralPreferences.KEY_DARK_THEME, "0"));
    }

    public static int getPrimaryColor(Context context) {
        // Falls back to the deep-purple resource until a colour has been saved under
        // "primaryColor".
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("primaryColor",
                context.getResources().getColor(R.color.material_deep_purple));
    }

    /** The first day of the week (Calendar.SUNDAY...) from the settings, or the locale's. */
    public static int getFirstDayOfWeek(Context context) {
        // The setting is stored as a string and parsed here; any value below Calendar.SUNDAY (1)
        // means "use the locale's first day".
        int day = Integer.parseInt(GeneralPreferences.getSharedPreferences(context).getString(
                GeneralPreferences.KEY_WEEK_START_DAY, GeneralPreferences.WEEK_START_DEFAULT));
        return day < java.util.Calendar.SUNDAY ? java.util.Calendar.getInstance().getFirstDayOfWeek() : day;
    }

    public static boolean equals(Object a, Object b) {
        // Null-safe: two nulls count as equal, and a null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The home time zone when it is enabled, else the device's. The callback, when given, runs
     * once when setTimeZone next changes the zone (it asks again to hear of later changes).
     * Without a context (a screen already closed) the device's zone is given.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        if (context == null) return TimeZone.getDefault().getID();
        // The callback is registered even when the home zone is off, so a later switch to a home
        // zone still reaches it; the set keeps each runnable once however often it asks.
        if (callback != null) {
            synchronized (timeZoneCallbacks) {
                timeZoneCallbacks.add(callback);
            }
        }
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        String tz = prefs.getString(KEY_HOME_TZ, "auto");
        // Either the flag being off or a stored "auto" gives the device's zone; a zone string
        // stays stored while the flag is off.
        if (!prefs.getBoolean(KEY_HOME_TZ_ENABLED, false) || "auto".equals(tz)) {
            return TimeZone.getDefault().getID();
        }
        return tz;
    }

    /** Stores the home time zone ("auto" turns it off) and tells the waiting callbacks. */
    public static void setTimeZone(Context context, String timeZone) {
        // "auto" clears the flag but leaves the last zone string stored, so getTimeZone ignores it
        // until a real zone is set again.
        boolean auto = "auto".equals(timeZone);
        SharedPreferences.Editor editor = GeneralPreferences.getSharedPreferences(context).edit();
        editor.putBoolean(KEY_HOME_TZ_ENABLED, !auto);
        if (!auto) editor.putString(KEY_HOME_TZ, timeZone);
        // commit writes before the callbacks are posted, so a callback that calls getTimeZone
        // reads the new zone.
        editor.commit();
        final Runnable[] callbacks;
        synchronized (timeZoneCallbacks) {
            // Copied and cleared under the lock: each callback runs once per change, and one that
            // calls getTimeZone again is kept for the next change rather than rerun in this pass.
            callbacks = timeZoneCallbacks.toArray(new Runnable[0]);
            timeZoneCallbacks.clear();
        }
        // The callbacks run on the main thread whatever thread called this, and outside the lock.
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable callback : callbacks) handler.post(callback);
    }

    /** All-day events are stored at UTC midnight; this gives the same wall time in tz. */
    public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
        // Reading utcTime in UTC gives the stored day's fields (say 5 March 00:00); switching the
        // zone and normalizing reads those same fields as midnight of 5 March in tz.
        // normalize(true) ignores the daylight-saving flag.
        if (recycle == null) recycle = new Time();
        recycle.timezone = Time.TIMEZONE_UTC;
        recycle.set(utcTime);
        recycle.timezone = tz;
        return recycle.normalize(true);
    }

    /** The colour as shown: opaque, with the colour's own hue. */
    public static int getDisplayColorFromColor(int color) {
        // Forces the alpha byte to full: 0x00FF0000 becomes 0xFFFF0000, while the red, green and
        // blue bytes are kept.
        return 0xFF000000 | color;
    }

    public static String formatDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        // With FORMAT_UTC the range is formatted in UTC, so all-day times stored at UTC midnight
        // keep their date; otherwise the home zone is used, without registering a callback.
        String tz = (flags & DateUtils.FORMAT_UTC) != 0 ? Time.TIMEZONE_UTC
                : getTimeZone(context, null);
        StringBuilder builder = new StringBuilder(50);
        // A new formatter per call over a 50-character builder, so separate calls never share
        // formatting state.
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, tz)
                .toString();
    }

    /** Runs the updater just after the next midnight in the given zone, replacing an earlier one. */
    public static void setMidnightUpdater(Handler handler, Runnable updater, String timezone) {
        if (handler == null || updater == null || timezone == null) return;
        long now = System.currentTimeMillis();
        Time time = new Time(timezone);
        time.set(now);
        // Seconds left until midnight plus one, so the updater lands just past the change of day:
        // at 23:59:30 this is 86400 - 82800 - 3540 - 30 + 1 = 31 seconds, 31000 ms.
        long delay = (24 * 3600 - time.hour * 3600 - time.minute * 60 - time.second + 1) * 1000L;
        // Removing the same runnable first keeps only one pending run per handler and updater.
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, delay);
    }

    public static void resetMidnightUpdater(Handler handler, Runnable updater) {
        if (handler != null && updater != null) handler.removeCallbacks(updater);
    }

    public static String getRingTonePreference(Context context) {
        // Read from GeneralPreferences.getSharedPreferences, falling back to DEFAULT_RINGTONE when
        // unset.
        return GeneralPreferences.getSharedPreferences(context).getString(
                GeneralPreferences.KEY_ALERTS_RINGTONE, GeneralPreferences.DEFAULT_RINGTONE);
    }

    public static void setRingTonePreference(Context context, String value) {
        // apply writes asynchronously, unlike the commits above; a read right after still sees the
        // new value in memory.
        GeneralPreferences.getSharedPreferences(context).edit()
                .putString(GeneralPreferences.KEY_ALERTS_RINGTONE, value).apply();
    }

    public static boolean getDefaultVibrate(Context context, SharedPreferences prefs) {
        // Reads only the given preferences; vibration is off until it is set.
        return prefs.getBoolean(GeneralPreferences.KEY_ALERTS_VIBRATE, false);
    }

    public static String getSearchAuthority(Context context) {
        return context.getPackageName() + ".CalendarRecentSuggestionsProvider";
    }

    public static String getWidgetScheduledUpdateAction(Context context) {
        return context.getPackageName() + ".APPWIDGET_SCHEDULED_UPDATE";
    }

    // --- settings ---

    /**
     * Whether the pro version is unlocked. This is the free build and no purchase is had here:
     * nothing (no setting, promo code or licence answer) unlocks it.
     */
    public static boolean getPro(Context context) {
        return false;
    }

    // --- main screen ---

    /** Makes the main screen's toolbar the small one: lower, with a smaller title. */
    public static void smallActionBar(AllInOneActivity activity) {
        // The activity must hold a Toolbar with id toolbar; both its height and its minimum height
        // are set to the small dimension.
        android.support.v7.widget.Toolbar toolbar =
                (android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar);
        android.view.ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = activity.getResources().getDimensionPixelSize(
                R.dimen.main_toolbar_height_small);
        toolbar.setLayoutParams(params);
        toolbar.setMinimumHeight(params.height);
        toolbar.setTitleTextAppearance(activity, R.style.MainToolbarTitleSmall);
    }

    // --- day and week view ---

    /**
     * A plain text listing of the events, one a line: title, time range and a content:// link to
     * the event.
     */
    public static String produceShareableLinkFromEvents(Context context, ArrayList<Event> events) {
        StringBuilder text = new StringBuilder();
        for (Event event : events) {
            // All-day events are formatted in UTC without a time, so the date does not shift in
            // the local zone; timed events show their time.
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                    | (event.allDay ? DateUtils.FORMAT_UTC : DateUtils.FORMAT_SHOW_TIME);
            // Each line reads "title, date range, link", where the link is the event's provider
            // URI built from its id.
            text.append(event.title).append(", ")
                    .append(formatDateRange(context, event.startMillis, event.endMillis, flags))
                    .append(", ").append(ContentUris.withAppendedId(
                            CalendarContract.Events.CONTENT_URI, event.id)).append('\n');
        }
        return text.toString();
    }

    // --- weather ---

    // The weather server; tests point it at a server on this machine.
    static String weatherUrl = "http://api.openweathermap.org/data/2.5/";
    private static final String WEATHER_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";


    /** "°C" or "°F" (without the degree sign when withDegree is false), from the settings. */
    public static String getTemperatureUnit(Context context, boolean withDegree) {
        // Follows useMetricUnits, so a missing setting gives "°C".
        String unit = useMetricUnits(context) ? "C" : "F";
        return withDegree ? "\u00B0" + unit : unit;
    }

    public static boolean useMetricUnits(Context context) {
        // Anything other than "F", including an unset value (default "C"), counts as metric.
        return !"F".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(GeneralPreferences.KEY_TEMPERATURE_UNIT, "C"));
    }

    /** The icon for an openweathermap icon code such as "01d" or "10n". */
    public static int getWeatherIconResource(String icon) {
        // Only the first two characters count, so "10d" and "10n" both give rain; null or a code
        // shorter than two characters falls through to fog.
        String code = icon == null || icon.length() < 2 ? "" : icon.substring(0, 2);
        if (code.equals("01")) return R.drawable.weather_clear;
        if (code.equals("02") || code.equals("03") || code.equals("04")) return R.drawable.weather_clouds;
        if (code.equals("09") || code.equals("10")) return R.drawable.weather_rain;
        if (code.equals("11")) return R.drawable.weather_storm;
        if (code.equals("13")) return R.drawable.weather_snow;
        return R.drawable.weather_fog;
    }

    /** The icon for a forecast.io icon name such as "clear-day" or "rain", quoted or not. */
    public static int getForecastIconResource(String icon) {
        if (icon == null) return R.drawable.weather_fog;
        // Quotes are stripped first, so "\"partly-cloudy-night\"" becomes partly-cloudy-night and
        // matches "cloudy"; null and unknown names give fog.
        icon = icon.replace("\"", "");
        if (icon.startsWith("clear")) return R.drawable.weather_clear;
        if (icon.contains("cloudy")) return R.drawable.weather_clouds;
        if (icon.equals("rain")) return R.drawable.weather_rain;
        if (icon.equals("snow") || icon.equals("sleet")) return R.drawable.weather_snow;
        if (icon.equals("thunderstorm")) return R.drawable.weather_storm;
        return R.drawable.weather_fog;
    }

    /**
     * Current weather for the first of the comma-separated locations; on failure, with
     * retryWithNext, the rest of the list is tried.
     */
    public static void setWeatherText(Context context, String locations, TextView textView,
            TextView forecast, ImageView imageView, boolean retryWithNext) {
        // Only the first entry is requested: "Paris, London" asks for "Paris", and the full list
        // goes to the handler for the retry.
        String first = locations.split(",", 2)[0].trim();
        // The units parameter follows the temperature setting, and the location is URI-encoded so
        // spaces and commas survive in the query.
        new AsyncHttpClient().get(context, weatherUrl + "weather?q=" + Uri.encode(first) + "&units="
                        + (useMetricUnits(context) ? "metric" : "imperial") + "&APPID=" + WEATHER_API_KEY,
                new CurrentWeatherHandler(textView, context, imageView, forecast, first, locations,
                        retryWithNext));
    }

    /**
     * The forecast of the day of forecastTimeMillis (-1 for today) for the first of the
     * comma-separated locations, its high and low clamped to include limit (-1 for none).
     */
    public static void setWeatherTextForecast(Context context, LinearLayout holderView,
            TextView tempView, TextView titleView, long forecastTimeMillis, String locations,
            int limit, boolean retryWithNext) {
        // Julian days are taken in the device's default zone; a time in the past clamps to 0,
        // meaning today.
        long daysAhead = 0;
        if (forecastTimeMillis != -1) {
            String tz = TimeZone.getDefault().getID();
            // Each Julian day uses that moment's own offset, so a daylight-saving change between
            // now and the forecast day does not move the count.
            daysAhead = Math.max(0, Time.getJulianDay(forecastTimeMillis, TimeZone.getTimeZone(tz)
                    .getOffset(forecastTimeMillis) / 1000) - Time.getJulianDay(System.currentTimeMillis(),
                    TimeZone.getTimeZone(tz).getOffset(System.currentTimeMillis()) / 1000));
        }
        String first = locations.split(",", 2)[0].trim();
        // cnt is daysAhead + 1, so the wanted day is the last entry of the answer: a forecast for
        // two days ahead asks for 3 days.
        new AsyncHttpClient().get(context, weatherUrl + "forecast/daily?q=" + Uri.encode(first) + "&cnt="
                        + (daysAhead + 1) + "&units=" + (useMetricUnits(context) ? "metric" : "imperial")
                        + "&APPID=" + WEATHER_API_KEY,
                new WeatherForecastHandler(daysAhead, limit, tempView, context, titleView, locations,
                        retryWithNext, holderView, forecastTimeMillis));
    }

    // --- event details ---

    /**
     * Writes the values onto the exception for the event's instance at instanceMillis: the one
     * made by an earlier change to that instance, else a new one.
     */
    public static void saveInstanceException(android.content.ContentResolver resolver, long eventId,
            long instanceMillis, android.content.ContentValues values) {
        // First tries to update an exception already made for this instance, matched by the
        // original event id and the instance start.
        if (resolver.update(CalendarContract.Events.CONTENT_URI, values,
                CalendarContract.Events.ORIGINAL_ID + "=? AND "
                        + CalendarContract.Events.ORIGINAL_INSTANCE_TIME + "=?",
                new String[] {Long.toString(eventId), Long.toString(instanceMillis)}) == 0) {
            // Only when no row matched, the instance start is added and a new exception is
            // inserted under the event's exception URI; this changes the caller's values object.
            values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, instanceMillis);
            resolver.insert(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_EXCEPTION_URI,
                    eventId), values);
        }
    }

    /** A screen of at least 600dp on its shorter side. */
    public static boolean is7Inch(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
