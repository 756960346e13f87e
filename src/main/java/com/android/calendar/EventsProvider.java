/*
 * Two independent loaders over the Instances table. getInvitations stores its settings in fields
 * and calls refresh. refresh queries, on a new thread, the day range RangeBuilder derives from the
 * base time and yearCount, feeds rows to the builder in batches, and posts the final result to the
 * callback. offsetQuery moves the base and widens the range before refreshing. getEvents keeps no
 * state and splits a day range's instances into one list per day. EventLoader also uses
 * eventFromDayCursor and the DAY_ constants.
 */
package com.android.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Instances;
import android.support.v4.app.FragmentActivity;

import com.android.calendar.invitations.InvitationsFragment;
import com.android.calendar.invitations.RangeBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Loads events from the calendar provider off the UI thread and hands them to a callback on the
 * UI thread: the invitations, sorted into time ranges, and the events of given days.
 */
public class EventsProvider {

    /** Receives what a load found. */
    public interface EventsListCallback {
        /**
         * Called on the main thread with the result of refresh.
         */
        void updateEventsList(InvitationsFragment.InvitationEvents invitationEvents);

        /** One list of events per requested day. */
        void updateEventsList(List eventLists);
    }

    // --- invitations ---

    /** Visible calendars, own response not NONE and, when declined ones are hidden, not DECLINED. */
    private static final String INVITATION_SELECTION = Calendars.VISIBLE + "=? AND "
            + Instances.SELF_ATTENDEE_STATUS + "<>? AND " + Instances.SELF_ATTENDEE_STATUS + "<>?";

    private Context invitationContext;
    private long invitationBaseMillis;
    private String invitationTimeZone;
    private boolean hideDeclined;
    /**
     * Set by getInvitations; refresh does nothing while it is null.
     */
    private EventsListCallback invitationCallback;
    /**
     * Number of rows handed to RangeBuilder.process at a time.
     */
    private int batchSize;
    // Whole years after this one that the range covers; offsetQuery adds one.
    private int yearCount = 1;

    /**
     * Loads the events that have an own response, from baseMillis to the end of the range, and
     * hands them sorted into time ranges to the callback on the UI thread.
     */
    public void getInvitations(FragmentActivity activity, Object owner, long baseMillis,
            String timeZone, boolean hideDeclined, EventsListCallback callback, int batchSize) {
        // Uses the application context so the background query holds no activity.
        this.invitationContext = activity.getApplicationContext();
        this.invitationBaseMillis = baseMillis;
        this.invitationTimeZone = timeZone;
        this.hideDeclined = hideDeclined;
        this.invitationCallback = callback;
        this.batchSize = batchSize;
        refresh();
    }

    /** Starts the range at millis and widens it by one more year. */
    public void offsetQuery(long millis) {
        invitationBaseMillis = millis;
        // Each call widens the range by one more year, for example from 1 to 2; nothing here
        // resets it.
        yearCount++;
        refresh();
    }

    /** Loads the invitations again; the cursor is read and sorted batchSize events at a time. */
    public void refresh() {
        if (invitationCallback == null) return;
        // Captured into finals before the thread starts, so later field changes do not alter this
        // load.
        final EventsListCallback callback = invitationCallback;
        final ContentResolver resolver = invitationContext.getContentResolver();
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        int firstDay = Utils.getFirstDayOfWeek(invitationContext);
        final RangeBuilder builder = new RangeBuilder(invitationBaseMillis, invitationTimeZone,
                firstDay, yearCount, invitationContext.getResources().getInteger(
                        R.integer.invitations_span_count));
        // The first and last Julian day of the query.
        final int[] days = builder.getJulianDayRange();
        // Arguments for INVITATION_SELECTION: visible calendars, status not NONE, and not DECLINED
        // when hideDeclined is set. Otherwise the third argument repeats NONE, so that clause adds
        // nothing.
        final String[] args = {"1", Integer.toString(Attendees.ATTENDEE_STATUS_NONE),
                Integer.toString(hideDeclined ? Attendees.ATTENDEE_STATUS_DECLINED
                        : Attendees.ATTENDEE_STATUS_NONE)};
        // Each refresh starts its own thread, and each one posts its own result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Instances.CONTENT_BY_DAY_URI.buildUpon()
                        .appendPath(Integer.toString(days[0]))
                        .appendPath(Integer.toString(days[1])).build();
                List<Event> batch = new ArrayList<Event>(batchSize);
                Cursor cursor = resolver.query(uri, DAY_PROJECTION, INVITATION_SELECTION, args,
                        DAY_ORDER);
                // A null cursor still reaches the final process call with an empty batch, so the
                // callback always runs.
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            batch.add(eventFromDayCursor(cursor));
                            // Full batches go to the builder as they fill. For example, batchSize
                            // 50 with 120 rows sends 50 and 50 here and the last 20 below.
                            if (batch.size() >= batchSize) {
                                builder.process(batch);
                                batch.clear();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // Processes the last, possibly empty, batch; this call's return value is what the
                // callback receives.
                final InvitationsFragment.InvitationEvents events = builder.process(batch);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.updateEventsList(events);
                    }
                });
            }
        }).start();
    }

    // --- days ---

    /**
     * The instance columns the day lists read, by index: 0 event id, 1 title, 2 location,
     * 3 all-day, 4 has alarm, 5 colour, 6 rule, 7 begin, 8 end, 9 instance id, 10 start day,
     * 11 end day, 12 own response, 13 organizer, 14 owner account, 15 guests can modify,
     * 16 event time zone.
     */
    public static final String[] DAY_PROJECTION = {Instances.EVENT_ID, Instances.TITLE,
            Instances.EVENT_LOCATION, Instances.ALL_DAY, Instances.HAS_ALARM,
            Instances.DISPLAY_COLOR, Instances.RRULE, Instances.BEGIN, Instances.END,
            Instances._ID, Instances.START_DAY, Instances.END_DAY,
            Instances.SELF_ATTENDEE_STATUS, Instances.ORGANIZER, Instances.OWNER_ACCOUNT,
            Instances.GUESTS_CAN_MODIFY, Instances.EVENT_TIMEZONE};
    /**
     * Visible calendars only, with DAY_SELECTION_ARGS as the argument.
     */
    public static final String DAY_SELECTION = Calendars.VISIBLE + "=?";
    public static final String[] DAY_SELECTION_ARGS = {"1"};
    /**
     * Ordered by start day, then begin time, then title.
     */
    public static final String DAY_ORDER = Instances.START_DAY + " ASC, " + Instances.BEGIN
            + " ASC, " + Instances.TITLE + " ASC";

    /** The event of the cursor's row, read through DAY_PROJECTION. */
    public static Event eventFromDayCursor(Cursor cursor) {
        // Columns 4, 6, 9, 14 and 16 are not read. A null title becomes empty, and start and end
        // days are the provider's own.
        Event e = new Event();
        e.id = cursor.getLong(0);
        e.title = cursor.isNull(1) ? "" : cursor.getString(1);
        e.location = cursor.getString(2);
        e.allDay = cursor.getInt(3) != 0;
        e.color = cursor.getInt(5);
        e.startMillis = cursor.getLong(7);
        e.endMillis = cursor.getLong(8);
        e.startDay = cursor.getInt(10);
        e.endDay = cursor.getInt(11);
        e.selfAttendeeStatus = cursor.getInt(12);
        e.organizer = cursor.getString(13);
        e.guestsCanModify = cursor.getInt(15) != 0;
        return e;
    }

    /** Loads the events of numDays days from startJulianDay; one ArrayList<Event> per day. */
    public void getEvents(Context context, final int startJulianDay, final int numDays,
            final EventsListCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One list per day, created up front so empty days are present too.
                final List<ArrayList<Event>> days = new ArrayList<ArrayList<Event>>();
                for (int i = 0; i < numDays; i++) {
                    days.add(new ArrayList<Event>());
                }
                Uri uri = Instances.CONTENT_BY_DAY_URI.buildUpon()
                        .appendPath(Integer.toString(startJulianDay))
                        .appendPath(Integer.toString(startJulianDay + numDays - 1)).build();
                Cursor cursor = resolver.query(uri, DAY_PROJECTION, DAY_SELECTION,
                        DAY_SELECTION_ARGS, DAY_ORDER);
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            Event e = eventFromDayCursor(cursor);
                            // Day indexes relative to startJulianDay, clipped to the range. For
                            // example, start 100 with 7 days puts an event from day 98 to day 102
                            // into lists 0 to 2.
                            int from = Math.max(e.startDay, startJulianDay) - startJulianDay;
                            int to = Math.min(e.endDay - startJulianDay, numDays - 1);
                            for (int day = from; day <= to; day++) {
                                // The same Event object is shared by every day it spans.
                                days.get(day).add(e);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the per-day lists on the main thread.
                        callback.updateEventsList(days);
                    }
                });
            }
        }).start();
    }
}
