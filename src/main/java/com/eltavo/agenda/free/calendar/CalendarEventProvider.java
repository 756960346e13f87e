/*
 * Queries the calendar provider's instances between two dates, only for visible calendars. It can
 * leave out declined and all-day instances, and it wraps each remaining row as a CalendarEvent.
 * The cursor is always closed, and a null cursor gives an empty list.
 */
package com.eltavo.agenda.free.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.calendar.GeneralPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reads the event instances of a time span from the calendar provider for the widgets, sorted by
 * their start (the provider's default instance order). All-day instances are stored at UTC midnight; they are moved to local midnight of
 * the same date so that the widgets mark the right day.
 */
public class CalendarEventProvider {
    /**
     * This column order fixes the cursor indexes read below: 0 is the title, 1 the begin, 2 the
     * all-day flag and 3 the colour.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.DISPLAY_COLOR
    };

    private final Context context;

    public CalendarEventProvider(Context context) {
        this.context = context;
    }

    public ArrayList<CalendarEvent> getEvents(boolean includeAllDay, Date start, Date end) {
        ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
        // The calendar's "hide declined events" setting leaves out what the user declined.
        boolean hideDeclined = GeneralPreferences.getSharedPreferences(context)
                .getBoolean(GeneralPreferences.KEY_HIDE_DECLINED, false);
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes the window as two millisecond path segments, start first and
        // then end.
        ContentUris.appendId(uri, start.getTime());
        ContentUris.appendId(uri, end.getTime());
        // Only the calendars chosen to be shown.
        Cursor cursor = context.getContentResolver().query(uri.build(), PROJECTION,
                CalendarContract.Instances.VISIBLE + "=?" + (hideDeclined
                        ? " AND " + CalendarContract.Instances.SELF_ATTENDEE_STATUS + "!=?" : ""),
                hideDeclined ? new String[] {"1", "" + CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED}
                        : new String[] {"1"},
                CalendarContract.Instances.BEGIN + " ASC");
        // A null cursor yields an empty list instead of failing on moveToNext.
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                boolean allDay = cursor.getInt(2) != 0;
                if (allDay && !includeAllDay) {
                    continue;
                }
                DateTime begin = new DateTime(cursor.getLong(1));
                if (allDay) {
                    // In a zone west of UTC, UTC midnight reads locally as the previous evening.
                    // Building midnight in the default zone from the UTC year, month and day puts
                    // the event back on its own date.
                    DateTime utc = begin.withZone(DateTimeZone.UTC);
                    begin = new DateTime(utc.getYear(), utc.getMonthOfYear(), utc.getDayOfMonth(), 0, 0);
                }
                events.add(new CalendarEvent(cursor.getString(0), begin, cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return events;
    }
}
