/*
 * Exercises the one-day agenda against a CalendarProvider registered in setUp and seeded with a
 * visible calendar, a one-hour Lunch at noon on 10 March 2030 with two guests, and a Gym five days
 * later. The screen tests open the main activity on that date and poll the main looper until the
 * list's window adapter holds a window. They then click rows and buttons and read back started
 * intents, fragments found by tag, toasts and the controller's time. The quick-response test
 * starts its activity from the stored event id alone. The window test bypasses the provider and
 * hands made-up cursors and queued requests straight to the adapter's query handler.
 */
package com.android.calendar.agenda_one_day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;
import android.view.View;
import android.widget.FrameLayout;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.DayFragment;
import com.android.calendar.EventsProvider;
import com.android.calendar.R;
import com.android.calendar.alerts.QuickResponseActivity;
import com.android.calendar.month_no_text.NewViewPagerFragment;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The one-day agenda, the day popup and pager, quick responses, and the window rules. */
@RunWith(RobolectricTestRunner.class)
public class OneDayTest {
    /**
     * Id of the Lunch event, which the event-info intent and the quick-response extra must carry.
     */
    private long eventId;
    /**
     * Noon on 10 March 2030 in the default zone: Lunch's start and the time the main screen opens
     * on.
     */
    private Time march;

    /**
     * Reads the varargs as key, value, key, value and stores every value through String.valueOf,
     * so numbers reach the provider as strings; an odd count throws on pairs[i + 1]. Returns the
     * id parsed from the inserted row's URI.
     */
    private long insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(uri, values));
    }

    @Before
    public void setUp() {
        // Must run before any insert: it registers CalendarProvider under the calendar authority,
        // so these inserts and the activity's own queries both reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long calendar = insert(Calendars.CONTENT_URI, Calendars.CALENDAR_DISPLAY_NAME, "Home",
                Calendars.VISIBLE, 1);
        march = new Time();
        // Time.set takes second, minute, hour, day, zero-based month and year, so this is 12:00:00
        // on 10 March 2030.
        march.set(0, 0, 12, 10, 2, 2030);
        long start = march.normalize(true);
        eventId = insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendar, Events.TITLE, "Lunch",
                Events.EVENT_LOCATION, "Main St 1", Events.DTSTART, start,
                Events.DTEND, start + 3600000, Events.EVENT_TIMEZONE, march.timezone);
        // Gym starts five days after Lunch, on 15 March, so the March list has two days with
        // events and April has none.
        insert(Events.CONTENT_URI, Events.CALENDAR_ID, calendar, Events.TITLE, "Gym",
                Events.DTSTART, start + 5 * 86400000L, Events.DTEND, start + 5 * 86400000L + 3600000,
                Events.EVENT_TIMEZONE, march.timezone);
        for (String guest : new String[] {"ann@example.com", "bob@example.com"}) {
            insert(Attendees.CONTENT_URI, Attendees.EVENT_ID, eventId, Attendees.ATTENDEE_EMAIL, guest);
        }
    }

    /**
     * Checks the condition before each round and, while it is false, idles the main looper and
     * sleeps 10 ms, for at most 500 rounds or about five seconds, so work on other threads can
     * post its result; the final check fails the test if the condition never came true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The main screen on its default view 4, at march. */
    private AllInOneActivity start() {
        // Only create runs here, so the controller's time is set before start and resume load the
        // list.
        ActivityController<AllInOneActivity> main = Robolectric.buildActivity(AllInOneActivity.class)
                .create();
        main.get().controller.setTime(march.toMillis(true));
        return main.start().resume().visible().get();
    }

    private AgendaListView shownList(AllInOneActivity activity) throws Exception {
        // Idling first runs pending fragment transactions so the list exists; the wait then lasts
        // until the window adapter holds at least one loaded window.
        ShadowLooper.idleMainLooper();
        final AgendaListView list = (AgendaListView) activity.findViewById(R.id.one_day_list);
        await(() -> !list.windowAdapter.windows.isEmpty());
        return list;
    }

    @Test
    public void monthListShowsDaysWithEventsAndOpensAnEvent() throws Exception {
        AllInOneActivity activity = start();
        AgendaListView list = shownList(activity);
        // Two event days give four rows; position 0 opens the day popup and position 1 the Lunch
        // event, as both tests below rely on.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.calendar.EventInfoActivity", intent.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), intent.getData());

        Time april = new Time(march);
        april.month = 3;
        // GO_TO view 2 and then view 4 leaves the one-day view and returns to it, so shownList
        // then waits on a list for April, where nothing is booked.
        activity.controller.sendEvent(this, CalendarController.GO_TO, april, null, -1, 2);
        activity.controller.sendEvent(this, CalendarController.GO_TO, april, null, -1, 4);
        list = shownList(activity);
        assertEquals(0, list.getAdapter().getCount());
        View empty = activity.findViewById(R.id.one_day_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No events", ((android.widget.TextView) empty).getText().toString());
    }

    @Test
    public void dayPopupActionsAndPager() throws Exception {
        AllInOneActivity activity = start();
        AgendaListView list = shownList(activity);
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        final FragmentManager fm = activity.getSupportFragmentManager();
        final AgendaFragmentOneDay popup = (AgendaFragmentOneDay) fm.findFragmentByTag("popupAgenda");
        // The popup fills its adapter after its own load, hence the wait before counting Lunch as
        // its single row.
        await(() -> popup.adapter != null);
        assertEquals(1, popup.adapter.getCount());
        View row = popup.adapter.getView(0, null, new FrameLayout(activity));

        row.findViewById(R.id.where).performClick();
        Intent map = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:0,0?q=Main%20St%201", map.getDataString());
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // second click takes the no-maps path and shows the toast; it is turned off again so the
        // later clicks start their activities.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.where).performClick();
        assertEquals("Please install a Maps app to use this.", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        row.findViewById(R.id.one_day_quick_response).performClick();
        Intent quick = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickResponseActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals(eventId, quick.getLongExtra("eventId", -1));

        row.findViewById(R.id.one_day_set_time).performClick();
        // Advances the main looper clock by 300 ms so work the click posted with a delay runs;
        // afterwards the controller sits on Lunch's start with a DayFragment in the main pane.
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(march.toMillis(true), activity.controller.getTime());
        assertTrue(fm.findFragmentById(R.id.main_pane) instanceof DayFragment);

        // The popup's date opens the pager; a page's Close dismisses it.
        popup.getView().findViewById(R.id.one_day_title).performClick();
        ShadowLooper.idleMainLooper();
        final NewViewPagerFragment pager = (NewViewPagerFragment) fm.findFragmentByTag("dayPager");
        // The pager adds its pages as child fragments after its own transaction, so the test waits
        // for the first page before reading its Close button.
        await(() -> !pager.getChildFragmentManager().getFragments().isEmpty());
        Fragment page = pager.getChildFragmentManager().getFragments().get(0);
        View close = page.getView().findViewById(R.id.one_day_dismiss);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("dayPager"));
    }

    @Test
    public void quickResponseMailsTheGuests() {
        Intent start = new Intent().putExtra("eventId", eventId);
        QuickResponseActivity activity = Robolectric.buildActivity(QuickResponseActivity.class,
                start).setup().get();
        // Item 1, the second choice, is the one whose message text is asserted below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(dialog).clickOnItem(1);
        Intent mail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.com,bob@example.com", mail.getDataString());
        assertEquals("Lunch", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Be there in 10 minutes.", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    /** A result cursor of count rows, one a day from day. */
    private static MatrixCursor rows(int day, int count) {
        // Each row follows DAY_PROJECTION and differs only in the id 100 + i, the title, the 200 +
        // i value and the two day values day + i, so row i falls on day + i; the other columns
        // stay zero, null or UTC.
        MatrixCursor cursor = new MatrixCursor(EventsProvider.DAY_PROJECTION);
        for (int i = 0; i < count; i++) {
            cursor.addRow(new Object[] {100 + i, "E" + i, null, 0, 0, 0, null, 0L, 0L, 200 + i,
                    day + i, day + i, 0, null, null, 0, "UTC"});
        }
        return cursor;
    }

    /**
     * Puts the request into queryQueue as if it had been sent, so onQueryComplete finds it
     * pending.
     */
    private static QueryRequest request(AgendaWindowAdapter adapter, int type, int start, int end) {
        QueryRequest request = new QueryRequest(type);
        request.startDay = start;
        request.endDay = end;
        adapter.queryQueue.add(request);
        return request;
    }

    @Test
    public void windowRules() {
        AgendaListView list = new AgendaListView(RuntimeEnvironment.getApplication(), null);
        AgendaWindowAdapter adapter = new AgendaWindowAdapter(RuntimeEnvironment.getApplication(),
                list, false);
        adapter.autoSelect = false;
        Time now = new Time();
        now.set(System.currentTimeMillis());
        // Today's Julian day at the local offset; every range below is relative to it, so the test
        // holds on any run date.
        int today = Time.getJulianDay(now.toMillis(false), now.gmtoff);

        // Yesterday, then today and tomorrow: the first day from today on is tomorrow's.
        QueryRequest days = request(adapter, 2, today - 1, today - 1);
        // The first window covers yesterday with one row; the forward request over today and
        // tomorrow then gets its row on tomorrow, counts one forward query and marks that day's
        // header as selected.
        adapter.queryHandler.onQueryComplete(0, days, rows(today - 1, 1));
        QueryRequest forward = request(adapter, 1, today, today + 1);
        adapter.queryHandler.onQueryComplete(0, forward, rows(today + 1, 1));
        assertEquals(1, adapter.numForwardQueries);
        AgendaByDayAdapter second = adapter.windows.getLast().dayAdapter;
        DayHeaderViewHolder header = (DayHeaderViewHolder) second.getView(0, null,
                new FrameLayout(RuntimeEnvironment.getApplication())).getTag();
        assertTrue(header.selected);

        // Window offsets: an earlier window goes first and the later ones start after its rows.
        QueryRequest back = request(adapter, 0, today - 10, today - 2);
        // Three events on three days make six list rows, so yesterday's window, now second, starts
        // at 6; the two one-event windows add two rows each, giving 10.
        adapter.queryHandler.onQueryComplete(0, back, rows(today - 10, 3));
        assertEquals(0, adapter.windows.getFirst().startPosition);
        assertEquals(6, adapter.windows.get(1).startPosition);
        assertEquals(10, adapter.totalItems);
        assertEquals(1, adapter.numBackwardQueries);

        // (Robolectric runs a sent query at once; no events are near today.) An empty backward
        // result stretches the first window and widens the request 60 days for one retry.
        QueryRequest empty = request(adapter, 0, today - 20, today - 11);
        // The first window now starts at today - 80, 60 days below the empty range's start of
        // today - 20, and the request at today - 140, another 60 below, after which it has left
        // the queue.
        adapter.queryHandler.onQueryComplete(0, empty, rows(0, 0));
        assertEquals(today - 80, adapter.windows.getFirst().startDay);
        assertEquals(today - 140, empty.startDay);
        assertFalse(adapter.queryQueue.contains(empty));

        // Requests the windows cover are dropped unsent; the next one is sent (and widened).
        QueryRequest done = request(adapter, 1, today, today + 1);
        QueryRequest covered = request(adapter, 1, today + 1, today + 1);
        QueryRequest ahead = request(adapter, 1, today + 2, today + 30);
        // Completing done drops covered, whose days the windows already hold, without changing it;
        // ahead is sent with its end moved from today + 30 to today + 150, while the last window
        // ends at today + 90.
        adapter.queryHandler.onQueryComplete(0, done, rows(today, 1));
        assertEquals(today + 1, covered.endDay);
        assertEquals(today + 150, ahead.endDay);
        assertEquals(today + 90, adapter.windows.getLast().endDay);
        assertTrue(adapter.queryQueue.isEmpty());

        // Requests are equal by their fields, the query included.
        QueryRequest other = new QueryRequest(2);
        assertEquals(new QueryRequest(2), other);
        other.query = "x";
        assertNotEquals(new QueryRequest(2), other);
    }
}
