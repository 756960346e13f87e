/*
 * Exercises the agenda list in the main activity against a seeded calendar provider. setUp pins
 * Robolectric's clock to a whole minute, inserts a writable calendar with one event an hour from
 * now, sets the start view so the agenda fragment shows first, and waits for the adapter's first
 * background load. Tests read the adapter's Loaded snapshot, whose day lists are indexed from
 * firstDay, and click views the adapter builds. They know a newer load has replaced the old one
 * when the snapshot reference changes. Timed events and Julian days all use the device's default
 * zone, so the test and the app agree on day boundaries.
 */
package com.android.calendar.agenda;

import static android.text.format.DateUtils.DAY_IN_MILLIS;
import static android.text.format.DateUtils.HOUR_IN_MILLIS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.DayFragment;
import com.android.calendar.EventInfoActivity;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.event.CreateEventDialogFragment;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.TimeZone;

/** The agenda view and the create-event dialog on the provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
    private final ContentResolver resolver =
            RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Used for timed events and Julian days, so the day each event falls on matches the app's
     * grouping.
     */
    private final String zone = TimeZone.getDefault().getID();
    private long calendarId;
    private long now;
    private int today;
    private AllInOneActivity activity;
    private AgendaListView list;

    @Before
    public void setUp() {
        // Truncates to a whole minute, e.g. 12:34:56.789 becomes 12:34:00.000, so times built from
        // now line up with minute-based values.
        now = System.currentTimeMillis() / 60000 * 60000;
        SystemClock.setCurrentTimeMillis(now); // the app reads Robolectric's clock
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        calendarId = calendar(Calendars.CAL_ACCESS_OWNER);
        // Today's Julian day in the device zone; the day-based assertions are offsets from it.
        today = AgendaByDayAdapter.today(zone);
        event("Team meeting", now + HOUR_IN_MILLIS, false);
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(GeneralPreferences.KEY_START_VIEW, 1).commit();
        activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        list = ((AgendaFragment) shown()).agendaListView;
        // Passing the current snapshot waits for the next one, the first completed load.
        await(list.adapter.data);
    }

    /**
     * Inserts a calendar with the given access level and returns its new row id.
     */
    private long calendar(int access) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, "Cal" + access);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, access);
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, values));
    }

    /**
     * Always uses the first calendar. Timed events last four hours in the device zone; all-day
     * ones last one day in UTC.
     */
    private void event(String title, long start, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, start + (allDay ? DAY_IN_MILLIS : 4 * HOUR_IN_MILLIS));
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.EVENT_TIMEZONE, allDay ? "UTC" : zone);
        resolver.insert(Events.CONTENT_URI, values);
    }

    /**
     * The preference stores the calendar id as a string.
     */
    private void setDefault(long calendar) {
        GeneralPreferences.getSharedPreferences(activity).edit()
                .putString(GeneralPreferences.KEY_DEFAULT_CALENDAR, "" + calendar).commit();
    }

    private android.support.v4.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_pane);
    }

    /** Waits for a background load after the shown one to be shown. */
    private void await(AgendaByDayAdapter.Loaded before) {
        for (int i = 0; i < 300 && list.adapter.data == before; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Events are listed per day at julianDay - firstDay, and a day outside the loaded range
     * throws. The first element of each text array is the title.
     */
    private ArrayList<String> titles(int julianDay) {
        AgendaByDayAdapter.Loaded data = list.adapter.data;
        ArrayList<String> titles = new ArrayList<String>();
        for (AgendaEntry e : data.events.get(julianDay - data.firstDay)) {
            titles.add(data.texts.get(e)[0]);
        }
        return titles;
    }

    private int dayOf(long millis) {
        return AgendaByDayAdapter.julianDay(millis, zone);
    }

    /**
     * Builds a fresh, unattached view for the day's adapter position, its offset from firstDay.
     */
    private View day(int julianDay) {
        return list.adapter.getView(julianDay - list.adapter.data.firstDay, null, list);
    }

    /** A finger drag on the list from one y to another, as the user scrolls. */
    private void drag(int from, int to) {
        // Ten moves 20 ms apart along a straight line, e.g. 790 to 10 steps by 78 px; afterwards
        // one second of looper time lets the FAB animation finish.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, to, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void agendaListsDaysOpensEventsAndCreates() {
        // The toolbar shows today's date with the year.
        assertEquals(Utils.formatDateRange(activity, now, now,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The jump to today leaves the FAB in place; it steps aside while the user scrolls down.
        int bottom = ((View) activity.fab.getParent()).getHeight();
        assertTrue(list.getFirstVisiblePosition() > 0 && activity.fab.getY() < bottom);
        // Dragging the finger up scrolls the list down, which sends the FAB below its parent's
        // bottom; dragging back brings it up.
        drag(list.getHeight() - 10, 10);
        assertTrue(activity.fab.getY() >= bottom);
        drag(10, list.getHeight() - 10);
        assertTrue(activity.fab.getY() < bottom);
        assertTrue(titles(dayOf(now + HOUR_IN_MILLIS)).contains("Team meeting"));

        View day = day(dayOf(now + HOUR_IN_MILLIS));
        // Clicking the event opens its details with the instance's begin time as an extra.
        day.findViewById(R.id.agenda_item_container).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(now + HOUR_IN_MILLIS,
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // An empty day's text and the FAB open the create dialog.
        day(today + 20).findViewById(R.id.agenda_day_summary).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("What")
                instanceof CreateEventDialogFragment);
        activity.fab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CreateEventDialog")
                instanceof CreateEventDialogFragment);

        // A day's time moves the controller there and shows the day view.
        day.findViewById(R.id.time).performClick();
        // 300 ms of looper time lets the switch to the day fragment finish.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertEquals(now + HOUR_IN_MILLIS, activity.controller.getTime());
        assertTrue(shown() instanceof DayFragment);
    }

    @Test
    public void dialogSavesIntoDefaultCalendarAndAgendaShowsIt() {
        // The setting names a read-only calendar: the first shown writable one is taken.
        setDefault(calendar(Calendars.CAL_ACCESS_READ));
        ContentValues hidden = new ContentValues();
        hidden.put(Calendars.VISIBLE, 0);
        resolver.update(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId), hidden, null, null);
        long shownCalendar = calendar(Calendars.CAL_ACCESS_OWNER);
        assertEquals(shownCalendar, CreateEventDialogFragment.findCalendar(activity));
        // A contributor calendar is writable, so once set as the default it is used.
        long preferred = calendar(Calendars.CAL_ACCESS_CONTRIBUTOR);
        setDefault(preferred);
        Time start = new Time(zone);
        start.set(now + DAY_IN_MILLIS);
        CreateEventDialogFragment dialog = new CreateEventDialogFragment(start);
        dialog.show(activity.getSupportFragmentManager(), "create");
        ShadowLooper.idleMainLooper();
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ((EditText) Shadows.shadowOf(shown).getView()).setText("Lunch");
        // Snapshot taken before saving, so await can detect the reload the insert triggers.
        AgendaByDayAdapter.Loaded before = list.adapter.data;
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = resolver.query(Events.CONTENT_URI,
                new String[] {Events.CALENDAR_ID, Events.DTEND},
                Events.TITLE + "=?", new String[] {"Lunch"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(preferred, c.getLong(0));
        // Saved with a one-hour duration from the dialog's start.
        assertEquals(start.toMillis(false) + HOUR_IN_MILLIS, c.getLong(1));
        c.close();
        await(before);
        assertTrue(titles(dayOf(start.toMillis(false))).contains("Lunch"));
        // With no calendars left, saveEvent has nowhere to write and returns null.
        resolver.delete(Calendars.CONTENT_URI, null, null);
        assertNull(CreateEventDialogFragment.saveEvent(activity, "None", now));
    }

    @Test
    public void daysGroupFromFirstDayAfterYesterdayAndEventsSpanTheirDays() {
        Time noon = new Time(zone);
        // Despite its name, this is 22:00 two days ahead; the four-hour event runs to 2:00 the
        // next day and so appears on both days.
        noon.setJulianDay(today + 2);
        noon.hour = 22;
        event("Night shift", noon.normalize(true), false);
        Time utc = new Time(Time.TIMEZONE_UTC);
        // An all-day event from UTC midnight for one day appears on today + 4 only; the assertion
        // on today + 5 checks that the end is not counted as a day.
        utc.setJulianDay(today + 4);
        event("Holiday", utc.normalize(true), true);
        Time goTo = new Time(zone);
        goTo.setJulianDay(today - 3);
        event("Old", goTo.toMillis(false), false);
        // Going to three days ago yields data starting at today - 10, with today at index 10 as
        // the first day after yesterday; earlier days come collapsed.
        list.adapter.refresh(goTo, -1, null, true, false, null, true);
        AgendaByDayAdapter.Loaded data = list.adapter.data;
        assertEquals(today - 10, data.firstDay);
        assertEquals(10, data.firstDayAfterYesterday);
        assertTrue(data.days.get(9).collapsed);
        assertFalse(data.days.get(10).collapsed);
        assertTrue(titles(today + 2).contains("Night shift"));
        assertTrue(titles(today + 3).contains("Night shift"));
        assertTrue(titles(today + 4).contains("Holiday"));
        assertFalse(titles(today + 5).contains("Holiday"));

        // A collapsed day opens with its expand control and stays open when bound again.
        ShadowLooper.idleMainLooper();
        View past = list.getChildAt(0);
        DayHeaderHolder holder = (DayHeaderHolder) past.getTag();
        assertTrue(holder.collapsed);
        assertEquals(View.GONE, holder.eventsContainer.getVisibility());
        holder.summaryView.performClick();
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertEquals(View.VISIBLE, holder.eventsContainer.getVisibility());
        int opened = holder.julianDay - data.firstDay;
        // Rebinding at position 9 with the same view must keep the day opened by the click open.
        list.adapter.getView(9, past, list);
        assertFalse(data.days.get(opened).collapsed);
    }

    @Test
    public void refreshesWhenDayOrZoneChangesOrEventsChange() {
        assertFalse(list.needsRefresh());
        long late = now + 2 * HOUR_IN_MILLIS;
        // Late is inserted after the load; this refresh leaves it out, and only the events-changed
        // runnable brings in a load that has it.
        event("Late", late, false);
        list.adapter.refresh(list.time, -1, null, false, false, null, true);
        assertFalse(titles(dayOf(late)).contains("Late"));
        AgendaByDayAdapter.Loaded before = list.adapter.data;
        new EventsChangedRunnable((AgendaFragment) shown()).run();
        await(before);
        assertTrue(titles(dayOf(late)).contains("Late"));

        // Pretending the data was loaded yesterday makes needsRefresh report the day change.
        list.adapter.loadedToday = today - 1;
        assertTrue(list.needsRefresh());
        before = list.adapter.data;
        new RefreshIfNeededRunnable(list).run();
        await(before);
        assertFalse(list.needsRefresh());

        // Picks a zone other than the device's, so the zone change is observable.
        Utils.setTimeZone(activity, "Asia/Tokyo".equals(zone) ? "Europe/Paris" : "Asia/Tokyo");
        ShadowLooper.idleMainLooper();
        assertTrue(list.needsRefresh());
    }
}
