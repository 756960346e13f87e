/*
 * Seeds the calendar provider with invitations in each attendee status and opens the main screen
 * on the invitations view through the stored start-view setting. It reads each pager page's texts
 * once its loader has delivered, then drives the tabs, the more button, a card swipe, a bus-posted
 * reload and the fab. The other tests skip the provider: RangeBuilder turns hand-made Event
 * objects at a fixed UTC base time into range lists. They check where each event lands and where
 * ranges end for Sunday or Monday weeks and for zones either side of UTC, along with the view
 * type, span and offset at each adapter position.
 */
package com.android.calendar.invitations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.Event;
import com.android.calendar.GeneralPreferences;
import com.android.calendar.R;
import com.android.calendar.UpdateEvent;
import com.android.calendar.event.CreateEventDialogFragment;
import com.android.calendar.invitations.RangeAdapterInfo.Type;
import com.android.calendar.widget.HoverCardLayout;
import com.android.providers.calendar.CalendarProvider;
import com.halfbit.tinybus.TinyBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The invitations screen from the main screen on the provider stand-in, then the rules
 * its lists rest on: range bounds, section offsets and the row type per position.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {
    /**
     * calendarId is only set inside the first test, which must run that insert before calling
     * addInvitation.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private long calendarId;

    /**
     * Stores a one-hour event in the default zone plus one attendee, whose email equals the
     * calendar's account and owner, with the given status, and returns the event id.
     */
    private long addInvitation(String title, long start, int status) {
        ContentValues event = new ContentValues();
        event.put(Events.CALENDAR_ID, calendarId);
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, start);
        event.put(Events.DTEND, start + DateUtils.HOUR_IN_MILLIS);
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        long id = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, event));
        ContentValues me = new ContentValues();
        me.put(Attendees.EVENT_ID, id);
        me.put(Attendees.ATTENDEE_EMAIL, "me@example.com");
        me.put(Attendees.ATTENDEE_STATUS, status);
        resolver.insert(Attendees.CONTENT_URI, me);
        return id;
    }

    /**
     * Collects every TextView's text depth-first in child order, so list positions follow the view
     * tree; the subList checks depend on that order.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The texts of a page once the loader thread has delivered a list holding wanted. */
    private List<String> page(InvitationsFragment fragment, int index, String wanted) throws Exception {
        // Up to 200 rounds of 10 ms: each idles the main looper, lays the page out again at 1000
        // by 4000 px so its list binds rows, and re-reads all texts. It returns the last reading
        // even if wanted never appeared, leaving the caller's assert to fail.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 200 && !out.contains(wanted); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            View view = fragment.pagerAdapter.getRegisteredFragments().get(index).getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1000, 4000);
            out.clear();
            texts(view, out);
        }
        return out;
    }

    @Test
    public void invitationsScreenFromMainScreen() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(Calendars.OWNER_ACCOUNT, "me@example.com");
        calendar.put(Calendars.VISIBLE, 1);
        calendarId = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, calendar));
        Calendar day = Calendar.getInstance();
        // The week starts today, so tomorrow is always in "this week".
        GeneralPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(
                GeneralPreferences.KEY_WEEK_START_DAY, "" + day.get(Calendar.DAY_OF_WEEK))
                .putInt(GeneralPreferences.KEY_START_VIEW, 6).commit();
        // now is the run time; day then moves to 10:00 tomorrow and on to 1 June next year, where
        // set(year, month, date) keeps the hour set before.
        long now = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrow = day.getTimeInMillis();
        int year = day.get(Calendar.YEAR);
        day.set(year + 1, Calendar.JUNE, 1);
        long nextYear = day.getTimeInMillis();
        // Starting half an hour ago and lasting an hour, this invitation is still running and
        // lands under today; Open later lies a year past the loaded range until more is pressed.
        addInvitation("Open today", now - DateUtils.HOUR_IN_MILLIS / 2, Attendees.ATTENDEE_STATUS_INVITED);
        addInvitation("Open next year", nextYear, Attendees.ATTENDEE_STATUS_INVITED);
        addInvitation("Open later", nextYear + DateUtils.YEAR_IN_MILLIS, Attendees.ATTENDEE_STATUS_INVITED);
        addInvitation("Accepted tomorrow", tomorrow, Attendees.ATTENDEE_STATUS_ACCEPTED);
        addInvitation("Maybe tomorrow", tomorrow, Attendees.ATTENDEE_STATUS_TENTATIVE);
        addInvitation("Declined today", now, Attendees.ATTENDEE_STATUS_DECLINED);

        // The start view setting makes the main screen's start a GO_TO view 6.
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        // Lets the start view's fragment transaction finish so main_pane holds the
        // InvitationsFragment.
        ShadowLooper.idleMainLooper();
        InvitationsFragment fragment = (InvitationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_pane);
        assertEquals("Invitations", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        List<String> tabs = new ArrayList<>();
        texts(activity.findViewById(R.id.tab_layout), tabs);
        assertEquals(Arrays.asList("Open", "Accepted", "Maybe", "Declined"), tabs);

        // Texts 1 and 2 are today's count and its invitation, and 5 to 7 are next year's heading,
        // count and event; the text before last is the free-time line, which ends on the 31st of
        // next year, where the loaded range ends.
        List<String> open = page(fragment, 0, "Open next year");
        assertEquals(Arrays.asList("1 event today", "Open today"), open.subList(1, 3));
        assertEquals(Arrays.asList("" + (year + 1), "1 event in " + (year + 1), "Open next year"), open.subList(5, 8));
        String free = open.get(open.size() - 2);
        assertTrue(free, free.startsWith("No more open invitations until ") && free.endsWith("31, " + (year + 1)));
        ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        // Clicking the second tab moves the pager to page 1, where tomorrow's accepted event sits
        // under This week because the week was set to start today.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("This week", "1 event this week", "Accepted tomorrow"), page(fragment, 1, "Accepted tomorrow").subList(0, 3));

        // More range: the year after next joins the open list.
        page(fragment, 0, "Show one more year"); // lays the whole page out again
        // The more button is bound only after the relayout above; pressing it loads one more year,
        // so year + 2 and Open later appear.
        fragment.pagerAdapter.getRegisteredFragments().get(0).getView().findViewById(R.id.invitation_more).performClick();
        assertTrue(page(fragment, 0, "Open later").contains("" + (year + 2)));

        // A swipe to the right accepts "Open today".
        View card = fragment.pagerAdapter.getRegisteredFragments().get(0).getView().findViewById(R.id.invitation_card);
        // The first card on the open page belongs to Open today, and its parent HoverCardLayout
        // takes the touches.
        HoverCardLayout hover = (HoverCardLayout) card.getParent();
        long t = SystemClock.uptimeMillis();
        // Down near the left edge, a small move to x 60, then a drag to 5 px from the right edge
        // and release: a rightward swipe over almost the whole width, after which Open today
        // appears on the accepted page and has left the open one.
        hover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        hover.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 20, 0));
        hover.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, hover.getWidth() - 5, 20, 0));
        hover.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, hover.getWidth() - 5, 20, 0));
        assertTrue(page(fragment, 1, "Open today").contains("Open today"));
        assertFalse(page(fragment, 0, "Open later").contains("Open today"));

        // An UpdateEvent on the bus reloads a second later.
        addInvitation("Posted", tomorrow, Attendees.ATTENDEE_STATUS_INVITED);
        TinyBus.from(activity.getApplicationContext()).post(new UpdateEvent());
        // Advances the main looper one second so the reload, posted with that delay, runs before
        // the page is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(page(fragment, 0, "Posted").contains("Posted"));
        activity.fab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CreateEventDialog") instanceof CreateEventDialogFragment);
    }

    private static final long BASE = utc(2025, Calendar.JUNE, 11, 10); // a Wednesday

    /**
     * Clearing first zeroes the seconds and milliseconds; the month is zero-based, so 5 below is
     * June and 7 is August.
     */
    private static long utc(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    private static Event event(long id, long start, int status) {
        Event e = new Event();
        e.id = id;
        e.startMillis = start;
        e.endMillis = start + DateUtils.HOUR_IN_MILLIS;
        e.selfAttendeeStatus = status;
        return e;
    }

    @Test
    public void rangesEndWithWeekMonthAndYearAndGrowForLaterEvents() {
        int invited = Attendees.ATTENDEE_STATUS_INVITED;
        // Event 1 ends at 09:00, before BASE at 10:00, and drops out, leaving one open event
        // today. 14 and 15 June go to this week or this month depending on the week start, 30 June
        // to this month and 1 August to this year. 2026, 2027 and 2028 each get a year range, with
        // 2027 empty, and accepted event 9 stays off the open list.
        List<Event> events = Arrays.asList(event(1, utc(2025, 5, 11, 8), invited),
                event(2, utc(2025, 5, 11, 12), invited), event(3, utc(2025, 5, 14, 12), invited),
                event(4, utc(2025, 5, 15, 12), invited), event(5, utc(2025, 5, 30, 12), invited),
                event(6, utc(2025, 7, 1, 12), invited), event(7, utc(2026, 2, 1, 12), invited),
                event(8, utc(2028, 4, 1, 12), invited),
                event(9, utc(2025, 5, 12, 12), Attendees.ATTENDEE_STATUS_ACCEPTED));
        // Sunday first: the week ends on Saturday 14th; Monday first: on Sunday 15th.
        int[][] counts = {{1, 1, 2, 1, 1, 0, 1}, {1, 2, 1, 1, 1, 0, 1}};
        int[] firstDays = {Calendar.SUNDAY, Calendar.MONDAY};
        for (int f = 0; f < 2; f++) {
            InvitationsFragment.InvitationEvents lists = new RangeBuilder(BASE, "UTC", firstDays[f], 1, 2).process(events);
            List<RangeAdapterInfo> open = lists.getInvitationList(InvitationType.OPEN);
            assertEquals(Arrays.asList(Type.TODAY, Type.THIS_WEEK, Type.THIS_MONTH, Type.THIS_YEAR, Type.YEAR,
                    Type.YEAR, Type.YEAR), types(open));
            for (int i = 0; i < open.size(); i++) assertEquals(counts[f][i], open.get(i).events.size());
            // This month ends at the last millisecond of 30 June.
            assertEquals(utc(2025, 5, 30, 0) + DateUtils.DAY_IN_MILLIS - 1, open.get(2).timeSpot.end);
            // Entry 1 of the accepted list holds event 9, the accepted one on 12 June.
            assertEquals(9, ((Event) ((RangeAdapterInfo) lists.acceptedList.get(1)).events.get(0)).id);
        }
    }

    @Test
    public void rangesAndCardTimesKeepToTheAppsZoneEastAndWestOfUtc() {
        // Zones east and west of UTC with device and app agreeing, then a device on UTC with the
        // app on New York: the Julian range and the year placement must follow the app's zone each
        // time.
        String[][] deviceAndApp = {{"Europe/Berlin", "Europe/Berlin"},
                {"America/Los_Angeles", "America/Los_Angeles"}, {"UTC", "America/New_York"}};
        TimeZone device = TimeZone.getDefault();
        try {
            for (String[] zones : deviceAndApp) {
                TimeZone.setDefault(TimeZone.getTimeZone(zones[0]));
                RangeBuilder builder = new RangeBuilder(BASE, zones[1], Calendar.SUNDAY, 1, 2);
                // 11 June 2025 to 31 December 2026 in the app's zone.
                assertEquals(zones[1], Arrays.asList(2460838, 2461406), Arrays.asList(builder.getJulianDayRange()[0], builder.getJulianDayRange()[1]));
                // An invited event on 1 June 2027 lies past the range's end, so the list grows:
                // index 4 is 2026 and stays empty, and index 5 is 2027 and holds it.
                List<RangeAdapterInfo> open = builder.process(Arrays.asList(event(1, utc(2027, Calendar.JUNE, 1, 12), 3))).openList;
                assertEquals(0, open.get(4).events.size());
                assertEquals(1, open.get(5).events.size());
            }
        } finally {
            // Restores the device zone even when an assert fails, so later tests see the real
            // default.
            TimeZone.setDefault(device);
        }
        // 18:00 UTC in June is 14:00 in New York on daylight time at UTC-4, so both formats must
        // read 2:00 there.
        long twoPmInNewYork = utc(2025, Calendar.JUNE, 11, 18);
        assertTrue(TimeUtils.formatTime(twoPmInNewYork, RuntimeEnvironment.getApplication(), "America/New_York").startsWith("2:00"));
        assertTrue(TimeUtils.formatDateTime(twoPmInNewYork, RuntimeEnvironment.getApplication(), "America/New_York").contains("2:00"));
    }

    private static List<Type> types(List<RangeAdapterInfo> list) {
        List<Type> out = new ArrayList<>();
        for (RangeAdapterInfo info : list) out.add(info.type);
        return out;
    }

    @Test
    public void sectionOffsetsCountRowsAsTheGridAdapterDoes() {
        // Three invited events at BASE itself, still running, and one in March 2026.
        List<Event> events = Arrays.asList(event(1, BASE, 3), event(2, BASE, 3), event(3, BASE, 3),
                event(4, utc(2026, 2, 1, 12), 3)); // invited
        List<RangeAdapterInfo> open = new RangeBuilder(BASE, "UTC", Calendar.SUNDAY, 1, 2).process(events).openList;
        // With 2 columns, headers and footers span both while each event takes one; a section with
        // an odd count ends in a half row that a one-column filler closes.
        InvitationsRecyclerAdapter adapter = new InvitationsRecyclerAdapter(open, InvitationType.OPEN, 2, null, "UTC");
        // header, 3 events, filler | header, event, filler | free-info footer, footer
        int[] types = {3, 1, 1, 1, 2, 3, 1, 2, 6, 5};
        int[] spans = {2, 1, 1, 1, 1, 2, 1, 1, 2, 2};
        assertEquals(types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("type at " + i, types[i], adapter.getItemViewType(i));
            assertEquals("span at " + i, spans[i], adapter.getSpanSize(i));
        }
        // Position 6 is the second section's one event, so its item id is that event's id, 4; that
        // section's offset is 5, the position of its header.
        assertEquals(4, adapter.getItemId(6));
        assertEquals(5, open.get(open.size() - 1).offset);

        // A card's shadow inset is (1 - cos 45 degrees) of the 8dp card padding: 2 px.
        CardView card = new CardView(RuntimeEnvironment.getApplication());
        card.setMaxCardElevation(0);
        assertEquals(2, LayoutUtils.getCompatPadding(card)[0]);
    }
}
