/*
 * Formats moments as localized date, date with year, time, date and time, or year text in a given
 * zone. The shared instance reuses one StringBuilder and Formatter for its two date formats. The
 * static methods make a new Formatter each time. The relative formatDate swaps in the localized
 * today text when the moment falls on the base moment's day.
 */
package com.android.calendar.invitations;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.calendar.R;
import com.android.calendar.invitations.RangeBuilder.TimeSpot;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static TimeUtils getInstance() {
        return TimeUtilsHolder.instance;
    }

    private StringBuilder builder;

    private Formatter formatter;

    TimeUtils() {
        builder = new StringBuilder(50);
        formatter = new Formatter(builder, Locale.getDefault());
    }

    public String formatDate(long millis, Context context, String timeZoneId) {
        // Clearing first is needed because formatter appends to builder; without it each result
        // would carry all earlier ones.
        builder.setLength(0);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR,
                timeZoneId).toString();
    }

    public String formatDateYear(long millis, Context context, String timeZoneId) {
        builder.setLength(0);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR,
                timeZoneId).toString();
    }

    public String formatDate(long millis, long baseMillis, Context context, String timeZoneId) {
        TimeSpot daySpot = TimeSpot.daySpot(baseMillis, timeZoneId);
        // daySpot runs from midnight to the last millisecond before the next midnight in the zone,
        // so any moment of the base day counts as today. For example, 23:59 gives today and 00:00
        // the next day gives the date.
        return daySpot.compareTo(millis) == 0 ?
                context.getResources().getString(R.string.today) :
                formatDate(millis, context, timeZoneId);
    }

    public static String formatDateTime(long millis, Context context, String timeZoneId) {
        return DateUtils.formatDateRange(context, new Formatter(Locale.getDefault()), millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME, timeZoneId).toString();
    }

    public static String formatTime(long millis, Context context, String timeZoneId) {
        return DateUtils.formatDateRange(context, new Formatter(Locale.getDefault()), millis, millis,
                DateUtils.FORMAT_SHOW_TIME, timeZoneId).toString();
    }

    public static String formatYear(long millis, String timeZoneId) {
        // The year comes from a calendar in the given zone, so a moment near New Year can give a
        // different year than it would in UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(millis);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        Log.d("TimeUtils", "millis: " + millis + " year: " + year);
        return year;
    }
}
