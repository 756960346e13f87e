package com.android.calendar;

import android.app.Activity;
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
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    public static int dpToPixels(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int actionBarHeight(Context context) {
        TypedValue value = new TypedValue();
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
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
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
        if (current == null) current = new ColorDrawable(Color.TRANSPARENT);
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {current, drawable});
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
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("primaryColor",
                context.getResources().getColor(R.color.material_deep_purple));
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The home time zone when it is enabled, else the device's. The callback, when given, runs
     * again each time setTimeZone changes the zone.
     */
    public static String getTimeZone(Context context, Runnable callback) {
        if (callback != null) {
            synchronized (timeZoneCallbacks) {
                timeZoneCallbacks.add(callback);
            }
        }
        SharedPreferences prefs = GeneralPreferences.getSharedPreferences(context);
        String tz = prefs.getString(KEY_HOME_TZ, "auto");
        if (!prefs.getBoolean(KEY_HOME_TZ_ENABLED, false) || "auto".equals(tz)) {
            return TimeZone.getDefault().getID();
        }
        return tz;
    }

    /** Stores the home time zone ("auto" turns it off) and tells the waiting callbacks. */
    public static void setTimeZone(Context context, String timeZone) {
        boolean auto = "auto".equals(timeZone);
        SharedPreferences.Editor editor = GeneralPreferences.getSharedPreferences(context).edit();
        editor.putBoolean(KEY_HOME_TZ_ENABLED, !auto);
        if (!auto) editor.putString(KEY_HOME_TZ, timeZone);
        editor.commit();
        final Runnable[] callbacks;
        synchronized (timeZoneCallbacks) {
            callbacks = timeZoneCallbacks.toArray(new Runnable[0]);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable callback : callbacks) handler.post(callback);
    }

    /** All-day events are stored at UTC midnight; this gives the same wall time in tz. */
    public static long convertAlldayUtcToLocal(Time recycle, long utcTime, String tz) {
        if (recycle == null) recycle = new Time();
        recycle.timezone = Time.TIMEZONE_UTC;
        recycle.set(utcTime);
        recycle.timezone = tz;
        return recycle.normalize(true);
    }

    /** The colour as shown: opaque, with the colour's own hue. */
    public static int getDisplayColorFromColor(int color) {
        return 0xFF000000 | color;
    }

    public static String formatDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        String tz = (flags & DateUtils.FORMAT_UTC) != 0 ? Time.TIMEZONE_UTC
                : getTimeZone(context, null);
        StringBuilder builder = new StringBuilder(50);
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
        long delay = (24 * 3600 - time.hour * 3600 - time.minute * 60 - time.second + 1) * 1000L;
        handler.removeCallbacks(updater);
        handler.postDelayed(updater, delay);
    }

    public static void resetMidnightUpdater(Handler handler, Runnable updater) {
        if (handler != null && updater != null) handler.removeCallbacks(updater);
    }

    public static String getRingTonePreference(Context context) {
        return GeneralPreferences.getSharedPreferences(context).getString(
                GeneralPreferences.KEY_ALERTS_RINGTONE, GeneralPreferences.DEFAULT_RINGTONE);
    }

    public static void setRingTonePreference(Context context, String value) {
        GeneralPreferences.getSharedPreferences(context).edit()
                .putString(GeneralPreferences.KEY_ALERTS_RINGTONE, value).apply();
    }

    public static boolean getDefaultVibrate(Context context, SharedPreferences prefs) {
        return prefs.getBoolean(GeneralPreferences.KEY_ALERTS_VIBRATE, false);
    }

    public static String getSearchAuthority(Context context) {
        return context.getPackageName() + ".CalendarRecentSuggestionsProvider";
    }

    public static String getWidgetScheduledUpdateAction(Context context) {
        return context.getPackageName() + ".APPWIDGET_SCHEDULED_UPDATE";
    }

    // --- owned by the settings work (issue 6) ---

    /** Whether the pro version is unlocked. */
    public static boolean getPro(Context context) {
        return false;
    }

    // --- owned by the main screen work (issue 5) ---

    /** Makes the main screen's toolbar the small one. */
    public static void smallActionBar(AllInOneActivity activity) {
    }

    // --- owned by the day and week view work (issue 7) ---

    public static String produceShareableLinkFromEvents(Context context, ArrayList<Event> events) {
        return "";
    }

    // --- owned by the weather work (issue 9) ---

    public static String getTemperatureUnit(Context context, boolean withDegree) {
        return "";
    }

    public static boolean useMetricUnits(Context context) {
        return true;
    }

    public static int getWeatherIconResource(String icon) {
        return 0;
    }

    public static int getForecastIconResource(String icon) {
        return 0;
    }

    public static void setWeatherText(Context context, String locations, TextView textView,
            TextView forecast, ImageView imageView, boolean retryWithNext) {
    }

    public static void setWeatherTextForecast(Context context, LinearLayout holderView,
            TextView tempView, TextView titleView, long forecastTimeMillis, String locations,
            int limit, boolean retryWithNext) {
    }
}
