/*
 * A ListView of agenda days that reloads itself. goTo records the target time and query, then
 * starts a RefreshTask on the thread pool. refresh re-targets the day at the top of the list, so a
 * reload keeps the user's place. While the host is resumed, a midnight updater and an hourly check
 * run on the view's handler; needsRefresh compares the adapter's loaded day and zone with the
 * current ones.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.android.calendar.CalendarController;
import com.android.calendar.Utils;

/**
 * The agenda list: one row per day, loaded in the background around the day it is sent to, kept
 * current at midnight, on time-zone changes and by a periodic check.
 */
public class AgendaListView extends ListView implements View.OnClickListener {

    /**
     * One hour between staleness checks.
     */
    static final long CHECK_INTERVAL = DateUtils.HOUR_IN_MILLIS;

    final Context context;
    final CalendarController controller;
    final AgendaByDayAdapter adapter;
    final ListCreateEventHandler createEventHandler;
    final Handler handler = new Handler();
    /**
     * Each runnable is a single stored instance, so removeCallbacks in onPause and
     * scheduleNextUpdate cancels exactly what was posted.
     */
    final Runnable midnightUpdater = new MidnightRefreshRunnable(this);
    final Runnable refreshIfNeeded = new RefreshIfNeededRunnable(this);
    String timeZone;
    Time time;
    String query;

    public AgendaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        controller = CalendarController.getInstance(context);
        // The zone is read once, at construction.
        timeZone = Utils.getTimeZone(context, new ListViewTimezoneRunnable(this));
        time = new Time(timeZone);
        time.set(controller.getTime());
        createEventHandler = new ListCreateEventHandler(this);
        adapter = new AgendaByDayAdapter(context, this);
        setAdapter(adapter);
    }

    /** Loads the days around goToTime in the background, then shows that day (or event id). */
    void goTo(Time goToTime, long id, String searchQuery, boolean forced, boolean keepPosition,
            String zone) {
        // time and query are stored before the task starts, so a later refresh reuses them.
        time.set(goToTime);
        query = searchQuery;
        // THREAD_POOL_EXECUTOR lets this load run without queueing behind other AsyncTasks on the
        // serial executor.
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                id, searchQuery, forced, keepPosition, zone);
    }

    /** Reloads around the shown day, keeping the scroll position. */
    void refresh(boolean forced) {
        // Copied so the hour and minute of time are kept while only the day changes.
        Time shown = new Time(time);
        int day = adapter.getDayAt(getFirstVisiblePosition());
        // Only a positive day from the adapter replaces the stored day; otherwise the reload
        // centres on time as it stands.
        if (day > 0) {
            shown.setJulianDay(day);
        }
        // -1 selects no event, true keeps the scroll position, and the zone is left null.
        goTo(shown, -1, query, forced, true, null);
    }

    /** Stale when loaded for another day as today or in another time zone. */
    boolean needsRefresh() {
        // Example: if the load happened on day N at 23:59 and today is now N+1, the first test is
        // true and the list is stale.
        return adapter.loadedToday != adapter.today(timeZone)
                || !timeZone.equals(adapter.loadedTimeZone);
    }

    void scheduleNextUpdate() {
        // Removing first keeps at most one pending check, however often this is called.
        handler.removeCallbacks(refreshIfNeeded);
        handler.postDelayed(refreshIfNeeded, CHECK_INTERVAL);
    }

    void onResume() {
        // Paired with resetMidnightUpdater in onPause, so no update fires while the host is
        // paused.
        Utils.setMidnightUpdater(handler, midnightUpdater, timeZone);
        scheduleNextUpdate();
    }

    void onPause() {
        Utils.resetMidnightUpdater(handler, midnightUpdater);
        handler.removeCallbacks(refreshIfNeeded);
    }

    /** An event row was tapped: opens it. */
    @Override
    public void onClick(View v) {
        AgendaEntry entry = (AgendaEntry) v.getTag();
        // The row's tag must be an AgendaEntry, because the cast fails for any other tag; the
        // launch uses the entry's own start and end times.
        handler.post(new LaunchEventRunnable(this, entry, entry.startTime, entry.endTime, null));
    }
}
