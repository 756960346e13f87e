/*
 * Loads week-view events off the UI thread. loadEventsInBackground records the request for replay,
 * numbers it and queues a query on one shared daemon thread. The result is posted to the main
 * looper and delivered only if no newer request was made meanwhile; it replaces the caller's list
 * and runs the callback. switchTimezone changes the zone for later queries and replays the last
 * request. Both public methods must run on the UI thread: sequence and lastRequest have no
 * locking, and sequence is read in main-looper posts.
 */
package com.android.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the instances of the days a week view shows from the calendar provider on a background
 * thread, works out their days and minutes in the view's time zone and hands them over on the UI
 * thread. Only the newest request is delivered.
 */
public class EventLoader {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One static thread for all loaders, so queries run one at a time in submission order. It is a
     * daemon thread so it does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventLoader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because the executor thread reads it while the UI thread may change it.
     */
    private volatile String timezone;
    private int sequence;
    private Runnable lastRequest;

    public EventLoader(Context context) {
        // Uses the application context so a queued query holds no activity.
        this.context = context.getApplicationContext();
        timezone = Utils.getTimeZone(context, null);
    }

    /**
     * Fills events with the instances of numDays days from the Julian day startDay, then runs
     * onLoaded on the UI thread.
     */
    public void loadEventsInBackground(final int numDays, final ArrayList<Event> events,
            final int startDay, final Runnable onLoaded) {
        // Kept so switchTimezone can repeat exactly this load.
        lastRequest = () -> loadEventsInBackground(numDays, events, startDay, onLoaded);
        final int request = ++sequence;
        executor.execute(() -> {
            final ArrayList<Event> found = query(startDay, numDays, timezone);
            mainHandler.post(() -> {
                // Stale results are dropped. For example, if requests 3 and 4 both finish, only 4
                // matches sequence and fills the list.
                if (request == sequence) {
                    events.clear();
                    events.addAll(found);
                    onLoaded.run();
                }
            });
        });
    }

    /** Days and minutes are worked out in the new zone from now on; the last load runs again. */
    public void switchTimezone(String timezone) {
        // The same zone causes no reload.
        if (!Utils.equals(this.timezone, timezone)) {
            this.timezone = timezone;
            if (lastRequest != null) {
                lastRequest.run();
            }
        }
    }

    private ArrayList<Event> query(int startDay, int numDays, String tz) {
        ArrayList<Event> events = new ArrayList<>();
        // Inclusive end; for example, a startDay of 2460000 with 7 days ends at 2460006.
        int endDay = startDay + numDays - 1;
        Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
        // A day either way, as the provider's days may be in another zone than the view's.
        ContentUris.appendId(builder, startDay - 1);
        ContentUris.appendId(builder, endDay + 1);
        // try-with-resources closes the cursor; a null cursor leaves the list empty.
        try (Cursor cursor = context.getContentResolver().query(builder.build(),
                EventsProvider.DAY_PROJECTION, EventsProvider.DAY_SELECTION,
                EventsProvider.DAY_SELECTION_ARGS, Instances.BEGIN + " ASC")) {
            Time time = new Time();
            // Each instance's days and minutes are recomputed in the view's zone, overwriting the
            // provider's start and end days.
            while (cursor != null && cursor.moveToNext()) {
                Event event = EventsProvider.eventFromDayCursor(cursor);
                // All-day instances are stored at UTC midnights.
                time.timezone = event.allDay ? Time.TIMEZONE_UTC : tz;
                time.set(event.startMillis);
                event.startDay = Time.getJulianDay(event.startMillis, time.gmtoff);
                event.startTime = time.hour * 60 + time.minute;
                time.set(event.endMillis);
                event.endDay = Time.getJulianDay(event.endMillis, time.gmtoff);
                event.endTime = time.hour * 60 + time.minute;
                // For example, 22:00 to 00:00 the next day keeps endDay equal to startDay, with
                // endTime 1440.
                if (event.endTime == 0 && event.endDay > event.startDay) {
                    // Ending at midnight ends the day before.
                    event.endDay--;
                    event.endTime = 24 * 60;
                }
                // The widened query can return instances wholly outside the requested days. Only
                // those overlapping startDay to endDay are kept.
                if (event.endDay >= startDay && event.startDay <= endDay) {
                    events.add(event);
                }
            }
        }
        return events;
    }
}
