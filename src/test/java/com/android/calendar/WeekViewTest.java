/*
 * Drives the day/week grid through real touch events and checks what it lays out, scrolls, selects
 * and sends. setUp seeds the calendar provider with one calendar and five events around a fixed
 * Wednesday, opens the main activity at 9:00 that day, and records every event the controller
 * dispatches into sent. It then waits for the grid's background load and draws once. Helpers turn
 * a laid-out event into a screen point, replay timed gestures through the view's detector, and
 * read the newest controller event. Every point depends on the first draw's layout (gridTop,
 * hourHeight, event rectangles), so changing scrollY moves where a tap lands.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewSwitcher;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The day and week view on the provider stand-in, driven by touches. */
@RunWith(RobolectricTestRunner.class)
public class WeekViewTest {
    private static final long HOUR = DateUtils.HOUR_IN_MILLIS;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * Every EventInfo the controller dispatches after setup, in arrival order; last() reads the
     * newest.
     */
    private final List<CalendarController.EventInfo> sent = new ArrayList<>();
    private long calendarId;
    private long day;
    private FragmentActivity activity;
    private ViewSwitcher switcher;
    private WeekView view;

    @Before
    public void setUp() throws Exception {
        // The provider must be registered before the inserts below, since the resolver routes
        // CalendarContract URIs to it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        calendar.put(Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        calendar.put(Calendars.VISIBLE, 1);
        calendarId = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, calendar));
        Time time = new Time();
        // Time.set takes second, minute, hour, day, zero-based month, year, so this is local
        // midnight on 15 May 2024, and day keeps that instant in millis.
        time.set(0, 0, 0, 15, 4, 2024); // Wednesday
        day = time.toMillis(true);
        // Standup 9:00–10:00 and Review 9:30–11:00 overlap by half an hour, which forces a
        // two-column group; Lunch at 12:00 touches nothing.
        insert("Standup", day + 9 * HOUR, day + 10 * HOUR, false);
        insert("Review", day + 9 * HOUR + HOUR / 2, day + 11 * HOUR, false);
        insert("Lunch", day + 12 * HOUR, day + 13 * HOUR, false);
        // Seven days after the shown Wednesday, so it lies outside the week loaded at setup.
        insert("Next week", day + 7 * 24 * HOUR, day + 7 * 24 * HOUR + HOUR, false);
        Time utc = new Time(Time.TIMEZONE_UTC);
        // All-day events are stored at UTC midnight with a UTC event zone (see insert), so this
        // one covers 16 May in any device zone.
        utc.set(0, 0, 0, 16, 4, 2024);
        insert("Holiday", utc.toMillis(true), utc.toMillis(true) + 24 * HOUR, true);

        WeekView.sResetHome = false;
        // The main screen opened at that day (as a widget's day does), on the week view.
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(GeneralPreferences.KEY_START_VIEW, 3).commit();
        // The time URI carries day + 9 h in millis, so the activity opens on that day at 9:00.
        activity = Robolectric.buildActivity(AllInOneActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("content://com.android.calendar/time/" + (day + 9 * HOUR)))).setup().get();
        // Registered only after setup, so sent holds just the events the tests cause.
        CalendarController.getInstance(activity).registerEventHandler(sent::add);
        switcher = activity.findViewById(R.id.week_switcher);
        view = (WeekView) switcher.getCurrentView();
        // Puts 8:00 at the top of the grid; screen() subtracts this offset.
        view.scrollY = 8 * view.hourHeight;
        // Events load in the background, so the test polls until the four events of the shown week
        // arrive.
        await(() -> view.mEvents.size() == 4);
        // Drawing computes the event rectangles and gridTop that screen() and the assertions read.
        draw(view);
    }

    /**
     * Inserts into the setup calendar; all-day rows get the UTC zone, timed rows the device's
     * current zone.
     */
    private void insert(String title, long start, long end, boolean allDay) {
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, start);
        event.put(Events.DTEND, end);
        event.put(Events.ALL_DAY, allDay ? 1 : 0);
        event.put(Events.EVENT_TIMEZONE, allDay ? Time.TIMEZONE_UTC : Time.getCurrentTimezone());
        resolver.insert(Events.CONTENT_URI, event);
    }

    /**
     * Polls up to 300 times, 10 ms apart (about three seconds), idling the main looper each round
     * so posted results get delivered; the final assert fails the test if the condition never
     * held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Renders into an offscreen bitmap of the view's size, so the view must already be laid out:
     * createBitmap rejects a zero width or height.
     */
    private static void draw(WeekView v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Returns the instance the view holds now; after a reload the objects are replaced, so callers
     * look events up again.
     */
    private Event event(String title) {
        for (Event e : view.mEvents) if (title.equals(e.title.toString())) return e;
        throw new AssertionError(title);
    }

    /** A gesture through the view's detector: points {x, y, ms after the down}; up at the last. */
    private void gesture(float[]... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + (long) points[i][2], action,
                    points[i][0], points[i][1], 0));
        }
    }

    /**
     * A down and an up 50 ms apart at the same spot; idling afterwards runs the click work the
     * view posted.
     */
    private void tap(float x, float y) {
        gesture(new float[] {x, y, 0}, new float[] {x, y, 50});
        ShadowLooper.idleMainLooper();
    }

    /**
     * Event rectangles are in grid coordinates, so gridTop is added and scrollY subtracted, plus 5
     * px to land just inside the top edge. Example: top 900, gridTop 100, scrollY 800 gives y =
     * 205.
     */
    private float[] screen(Event e) {
        return new float[] {(e.left + e.right) / 2, view.gridTop + e.top - view.scrollY + 5};
    }

    private CalendarController.EventInfo last() {
        return sent.get(sent.size() - 1);
    }

    @Test
    public void shownDaysArriveWithOverlapsSideBySideAndAllDayApart() throws Exception {
        Event standup = event("Standup"), review = event("Review"), lunch = event("Lunch");
        assertEquals(view.firstJulianDay, view.lastFirstJulianDay);
        // The alpha fade runs only when the shown first day changes, which the first load counts
        // as.
        assertTrue(view.eventsAlphaAnimator != null); // faded in: the first day changed
        assertEquals(1, view.allDayEvents.size());
        // Standup and Review share a two-column group, Standup on the left and Review on the
        // right, without overlap.
        assertEquals(2, standup.maxColumns);
        assertEquals(0, standup.column);
        assertEquals(1, review.column);
        assertTrue(standup.right <= review.left);
        assertEquals(1, lunch.maxColumns);

        // A new home time zone moves the instances to their hours in it.
        String zone = Time.getCurrentTimezone().equals("Asia/Tokyo") ? "UTC" : "Asia/Tokyo";
        Time there = new Time(zone);
        // Converts Standup's instant to wall time in the new zone; startTime counts minutes from
        // midnight, so 9:00 would be 540.
        there.set(standup.startMillis);
        Utils.setTimeZone(activity, zone);
        // The zone change triggers a reload, so event() must find the new instance.
        await(() -> event("Standup").startTime == there.hour * 60 + there.minute);
        assertEquals(zone, view.timezone);
        Utils.setTimeZone(activity, "auto");
    }

    @Test
    public void dragScrollsWithinRangeAndFlingClampsAtTheEdge() throws Exception {
        // Moving from y 300 to 200 drags the content up 100 px; the 300 ms hold before the up
        // leaves no velocity, so no fling follows.
        int start = view.scrollY;
        gesture(new float[] {150, 300, 0}, new float[] {150, 250, 100}, new float[] {150, 200, 200},
                new float[] {150, 200, 400}, new float[] {150, 200, 500});
        assertEquals(start + 100, view.scrollY);
        // A 1800 px downward drag overshoots the top and is clamped at 0.
        gesture(new float[] {150, 200, 0}, new float[] {150, 2000, 100},
                new float[] {150, 2000, 400}, new float[] {150, 2000, 500});
        assertEquals(0, view.scrollY);

        // A flick down at the top: the fling overshoots but is held at 0.
        gesture(new float[] {150, 200, 0}, new float[] {150, 260, 10}, new float[] {150, 320, 20},
                new float[] {150, 380, 30});
        assertTrue(view.isFlinging);
        runFling();
        assertEquals(0, view.scrollY);

        // A flick up from the middle runs to the bottom.
        view.scrollY = view.maxScrollY / 2;
        gesture(new float[] {150, 380, 0}, new float[] {150, 320, 10}, new float[] {150, 260, 20},
                new float[] {150, 200, 30});
        runFling();
        assertEquals(view.maxScrollY, view.scrollY);

        // When all hours fit, vertical moves are declined and nothing flings.
        view.layout(0, 0, view.getWidth(), 3000);
        draw(view);
        assertTrue(view.mHorizontalScrollOnly);
        gesture(new float[] {150, 380, 0}, new float[] {150, 320, 10}, new float[] {150, 260, 20},
                new float[] {150, 200, 30});
        assertFalse(view.isFlinging);
        assertEquals(0, view.scrollY);
    }

    /**
     * Advances the clock 16 ms per frame, about 60 fps, running one posted task each time, for at
     * most 500 frames. Each frame checks that scrollY stays non-negative unless scrollStartY is
     * nonzero.
     */
    private void runFling() {
        for (int i = 0; i < 500 && view.isFlinging; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(view.scrollY >= 0 || view.scrollStartY != 0);
        }
        // Flushes any remaining posted work before checking that the fling has ended.
        ShadowLooper.idleMainLooper();
        assertFalse(view.isFlinging);
    }

    @Test
    public void swipeAndFlingSwitchDaysAndTellTheController() {
        int first = view.firstJulianDay;
        // A leftward drag of 240 px with 4 px of vertical drift, held before the up, still counts
        // as a horizontal swipe and moves one week forward.
        gesture(new float[] {300, 300, 0}, new float[] {200, 302, 100}, new float[] {60, 304, 200},
                new float[] {60, 304, 500}, new float[] {60, 304, 600});
        WeekView next = (WeekView) switcher.getCurrentView();
        assertTrue(next != view);
        assertEquals(first + 7, next.firstJulianDay);
        // Sampling the in-animation at now and one second later drives it to its end, so the
        // switch completes before the controller event is read.
        Animation in = switcher.getInAnimation();
        long now = SystemClock.uptimeMillis();
        in.getTransformation(now, new Transformation());
        in.getTransformation(now + 1000, new Transformation());
        assertEquals(32L, last().eventType);
        // The controller's start time is turned into a Julian day using the time's own GMT offset,
        // matching how firstJulianDay is counted.
        assertEquals(first + 7, Time.getJulianDay(last().startTime.toMillis(true),
                last().startTime.gmtoff));

        // Gestures must go to the view now on screen.
        view = next;
        // A quick 200 px rightward flick with no hold is enough to go back one week.
        gesture(new float[] {60, 300, 0}, new float[] {160, 300, 10}, new float[] {260, 300, 20});
        assertEquals(first, ((WeekView) switcher.getCurrentView()).firstJulianDay);
    }

    @Test
    public void tapSelectsThenOpensAndEmptySlotProposesNewEvent() {
        Event standup = event("Standup");
        float[] at = screen(standup);
        // The first tap on an event only selects it; a second tap on the selected event opens it.
        tap(at[0], at[1]);
        assertSame(standup, view.selectedEvent);
        tap(at[0], at[1]);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, standup.id), opened.getData());
        // 0 is View.VISIBLE; after two seconds of looper time the card is View.INVISIBLE (4).
        assertEquals(0, activity.findViewById(R.id.week_event_card).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, activity.findViewById(R.id.week_event_card).getVisibility());

        // Empty slot at 14:00 on the first day: select it, then a second tap proposes an event.
        view.scrollY = 10 * view.hourHeight;
        float x = view.gutterWidth + 5, y = view.gridTop + 4 * view.hourHeight + 5;
        // The first tap on an empty slot only selects it and proposes nothing.
        tap(x, y);
        assertNull(view.pendingEvent);
        tap(x, y);
        assertSame(view.pendingEvent, view.selectedEvent);
        // The proposed event spans one hour from the selected time.
        assertEquals(view.getSelectedTimeInMillis() + HOUR, view.pendingEvent.endMillis);
        // A tap on the proposal hands it to the controller and clears both the proposal and the
        // selection.
        tap(x, y);
        assertEquals(1L, last().eventType);
        assertNull(view.pendingEvent);
        assertTrue(view.selectedEvents.isEmpty());
    }

    @Test
    public void longPressMenuItemsReachTheController() {
        Event review = event("Review");
        float[] at = screen(review);
        // A down with no up; idling a second of looper time lets the long-press timeout fire and
        // set contextEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(review, view.contextEvent);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        long selected = view.getSelectedTimeInMillis();
        // Each row holds a menu item id, the event type the controller should get, and the
        // expected view type, or -1 where none applies.
        long[][] expected = {{2, 32, 1}, {3, 32, 2}, {5, 4, -1}, {6, 1, -1}, {7, 8, -1}, {8, 16, -1}};
        for (long[] item : expected) {
            assertTrue(menu.performIdentifierAction((int) item[0], 0));
            CalendarController.EventInfo info = last();
            assertEquals(item[1], info.eventType);
            // Rows with a view type navigate at the selected time; type 1 rows start an hour-long
            // event there; the rest carry Review's id and start.
            if (item[2] > 0) {
                assertEquals(item[2], info.viewType);
                assertEquals(selected, info.startTime.toMillis(true));
            } else if (item[1] == 1) {
                assertEquals(selected, info.startTime.toMillis(true));
                assertEquals(selected + HOUR, info.endTime.toMillis(true));
            } else {
                assertEquals(review.id, info.id);
                assertEquals(review.startMillis, info.startTime.toMillis(true));
            }
        }
    }

    @Test
    public void shareCopiesSelectedEventsToTheClipboard() {
        float[] a = screen(event("Standup"));
        float[] b = screen(event("Lunch"));
        tap(a[0], a[1]);
        tap(b[0], b[1]);
        assertEquals(2, view.selectedEvents.size());
        // Clearing contextEvent makes the menu act on the two selected events rather than on one
        // long-pressed event.
        view.contextEvent = null;
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        assertTrue(menu.performIdentifierAction(4, 0));
        // The share item asks for confirmation first; the positive button copies.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // One line per selected event, each starting with the title and ending with the event's
        // URI.
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("Standup, "));
        assertTrue(lines[0].endsWith(", content://com.android.calendar/events/"
                + event("Standup").id));
        assertTrue(view.selectedEvents.isEmpty());
    }
}
