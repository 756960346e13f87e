/*
 * Robolectric tests of the event details screen, run against a CalendarProvider registered under
 * the calendar authority. Each test inserts a calendar and events through the ContentResolver and
 * opens EventInfoActivity from the intent that CalendarController starts. It then clicks through
 * the screen's views and dialogs and checks the rows left in the provider. The main looper is
 * idled after every click so that queued queries and saves finish before the assertions. Tests
 * that count update posts register the test itself on the TinyBus, so onUpdate raises updates.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.halfbit.tinybus.Subscribe;
import com.halfbit.tinybus.TinyBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Event details on the calendar provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {
    private static final long DAY = DateUtils.DAY_IN_MILLIS;
    /**
     * UTC midnight 30 days ahead: the integer division drops the time of day, so base and base + n
     * * DAY fall on whole days. The daily rules' instances therefore land exactly on these values.
     */
    private final long base = (System.currentTimeMillis() / DAY + 30) * DAY;
    private ContentResolver resolver;
    private long calendarId;
    /**
     * Counts the UpdateEvent posts seen since this test registered on the bus.
     */
    private int updates;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An owner-level calendar, so the edit and delete controls are shown for its events.
        calendarId = addCalendar(CalendarContract.Calendars.CAL_ACCESS_OWNER);
    }

    @Subscribe
    public void onUpdate(UpdateEvent event) {
        updates++;
    }

    private long addCalendar(int access) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, "me@example.com");
        v.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff00ff00);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, access);
        // The new row's id is read from the URI that the insert returns.
        return ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    /** An event with the own attendee (accepted) and a 10-minute reminder. */
    private long addEvent(long calendar, String rrule) {
        ContentValues v = new ContentValues();
        v.put(Events.CALENDAR_ID, calendar);
        v.put(Events.TITLE, "Planning");
        v.put(Events.EVENT_LOCATION, "Room 4");
        v.put(Events.DTSTART, base);
        // A null rrule makes a one-hour single event; otherwise the rule repeats with a one-hour
        // DURATION instead of a DTEND, and the returned id is the series row's.
        if (rrule == null) {
            v.put(Events.DTEND, base + DateUtils.HOUR_IN_MILLIS);
        } else {
            v.put(Events.RRULE, rrule);
            v.put(Events.DURATION, "PT1H");
        }
        long id = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, v));
        v = new ContentValues();
        v.put(Attendees.EVENT_ID, id);
        // This email equals the owner account that addCalendar gives the calendar.
        v.put(Attendees.ATTENDEE_EMAIL, "me@example.com");
        v.put(Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
        resolver.insert(Attendees.CONTENT_URI, v);
        v = new ContentValues();
        v.put(Reminders.EVENT_ID, id);
        v.put(Reminders.MINUTES, 10);
        resolver.insert(Reminders.CONTENT_URI, v);
        return id;
    }

    /** Opens the details the way the app does: the controller's view request (4). */
    private ActivityController<EventInfoActivity> open(long id, long begin) {
        // The plain host activity only receives the controller's request; the intent it tries to
        // start is replayed into a fresh EventInfoActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalendarController.getInstance(host).launchViewEvent("Planning", id, begin,
                begin + DateUtils.HOUR_IN_MILLIS, 0, null, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<EventInfoActivity> c =
                Robolectric.buildActivity(EventInfoActivity.class, intent).setup();
        // Lets the details load before the caller looks at the views.
        idle();
        return c;
    }

    private static EventInfoFragment fragment(EventInfoActivity a) {
        // Null if the activity holds no fragment with this tag.
        return (EventInfoFragment) a.getSupportFragmentManager().findFragmentByTag("EventInfoFragment");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(EventInfoActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(EventInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String one(Uri uri, String column, String where, String... args) {
        Cursor c = resolver.query(uri, new String[] {column}, where, args, null);
        try {
            // Returns the first row's value, or null when nothing matches; the cursor is closed in
            // both cases.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The positive button must start disabled, so the dialog needs a list choice before it can be
     * confirmed; the method picks `item` and then confirms.
     */
    private void dialogChoose(int item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog real = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(real.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.clickOnItem(item);
        real.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void openShowsEventFromProvider() {
        long id = addEvent(calendarId, null);
        EventInfoActivity a = open(id, base).get();
        // Title and location come from the inserted row; the time text is only checked to be
        // non-empty.
        assertEquals("Planning", text(a, R.id.title));
        assertEquals("Room 4", text(a, R.id.where));
        assertTrue(text(a, R.id.when).length() > 0);
        // The one inserted reminder appears as one spinner row showing its 10 minutes.
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.reminder_items)).getChildCount());
        assertEquals("10 minutes before", ((Spinner) ((android.view.ViewGroup)
                a.findViewById(R.id.reminder_items)).getChildAt(0)).getSelectedItem());
        // The accepted attendee row shows as the Yes button.
        assertEquals(R.id.response_yes, ((RadioGroup) a.findViewById(R.id.response_value))
                .getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.weather_holder).getVisibility());
    }

    @Test
    public void deleteSingleConfirmsThenFinishesAndPostsUpdate() {
        long id = addEvent(calendarId, null);
        // Registered before opening so that onUpdate counts the update that the deletion posts.
        TinyBus.from(RuntimeEnvironment.getApplication()).register(this);
        EventInfoActivity a = open(id, base).get();
        click(a, R.id.delete);
        // The click only opens the confirmation; nothing is deleted yet.
        assertTrue(fragment(a).deleteDialogVisible);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one(Events.CONTENT_URI, Events._ID, "_id=?", "" + id));
        // Deleting from the details screen closes it, posts at least one update and clears the
        // dialog flag.
        assertTrue(a.isFinishing());
        assertTrue(updates > 0);
        assertFalse(fragment(a).deleteDialogVisible);

        // The controller's delete request (16) asks the same and leaves its activity open.
        long other = addEvent(calendarId, null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalendarController.getInstance(host).sendEventRelatedEvent(host, 16L, other, base,
                base + DateUtils.HOUR_IN_MILLIS, 0, 0, -1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one(Events.CONTENT_URI, Events._ID, "_id=?", "" + other));
        assertFalse(host.isFinishing());
    }

    @Test
    public void deleteRepeatingEachChoice() {
        // Five daily instances from base. Each case below makes a new series and opens it at base
        // + DAY, the second instance, except the last case.
        String rule = "FREQ=DAILY;COUNT=5";
        // Only this one: a cancelled exception for the second instance.
        long id = addEvent(calendarId, rule);
        click(open(id, base + DAY).get(), R.id.delete);
        dialogChoose(0);
        // The cancelled exception is found by its series id and the start of the instance it
        // replaces.
        assertEquals("" + Events.STATUS_CANCELED, one(Events.CONTENT_URI, Events.STATUS,
                Events.ORIGINAL_ID + "=? AND " + Events.ORIGINAL_INSTANCE_TIME + "=?", "" + id,
                "" + (base + DAY)));
        // This and following: the rule ends before the second instance.
        id = addEvent(calendarId, rule);
        click(open(id, base + DAY).get(), R.id.delete);
        dialogChoose(1);
        String rrule = one(Events.CONTENT_URI, Events.RRULE, "_id=?", "" + id);
        // Passing rrule as the message prints the rule if the check fails.
        assertTrue(rrule, rrule.startsWith("FREQ=DAILY;UNTIL=") && !rrule.contains("COUNT"));
        // All.
        id = addEvent(calendarId, rule);
        click(open(id, base + DAY).get(), R.id.delete);
        dialogChoose(2);
        assertNull(one(Events.CONTENT_URI, Events._ID, "_id=?", "" + id));
        // At the first instance "this and following" is left out: the second item is "all".
        id = addEvent(calendarId, rule);
        click(open(id, base).get(), R.id.delete);
        dialogChoose(1);
        assertNull(one(Events.CONTENT_URI, Events._ID, "_id=?", "" + id));
    }

    @Test
    public void responseSingleAndRepeating() {
        long id = addEvent(calendarId, null);
        EventInfoActivity a = open(id, base).get();
        click(a, R.id.response_no);
        click(a, R.id.done);
        // A single event has no choice dialog, so Done writes the answer straight to its attendee
        // row.
        assertEquals("" + Attendees.ATTENDEE_STATUS_DECLINED, one(Attendees.CONTENT_URI,
                Attendees.ATTENDEE_STATUS, Attendees.EVENT_ID + "=?", "" + id));

        long rid = addEvent(calendarId, "FREQ=DAILY;COUNT=5");
        // Opened at the second instance, so answering asks whether the answer covers this instance
        // or the series.
        a = open(rid, base + DAY).get();
        RadioGroup group = (RadioGroup) a.findViewById(R.id.response_value);
        // Cancel reverts the radio group and saves nothing.
        click(a, R.id.response_maybe);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The Yes button of the accepted series is checked again.
        assertEquals(R.id.response_yes, group.getCheckedRadioButtonId());
        // This one only: an exception carries the answer, the series keeps its own. A second
        // answer on the same screen updates that exception's event and owner's attendee row.
        click(a, R.id.response_maybe);
        dialogChoose(0);
        click(a, R.id.reminder_save);
        click(a, R.id.response_no);
        // "Only this event" stays chosen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(a, R.id.done);
        // At this point the series has exactly one exception, so the first match is that
        // exception.
        String exception = one(Events.CONTENT_URI, Events._ID, Events.ORIGINAL_ID + "=?", "" + rid);
        assertEquals("" + Attendees.ATTENDEE_STATUS_DECLINED, one(Events.CONTENT_URI,
                Events.SELF_ATTENDEE_STATUS, "_id=?", exception));
        assertEquals("" + Attendees.ATTENDEE_STATUS_DECLINED, one(Attendees.CONTENT_URI,
                Attendees.ATTENDEE_STATUS, Attendees.EVENT_ID + "=?", exception));
        // The series' own attendee row keeps its acceptance.
        assertEquals("" + Attendees.ATTENDEE_STATUS_ACCEPTED, one(Attendees.CONTENT_URI,
                Attendees.ATTENDEE_STATUS, Attendees.EVENT_ID + "=?", "" + rid));
        // Opened by its own id, as the lists open it, the answered instance shows the answer and
        // the series' reminder, and saves changes to both on itself.
        a = open(Long.parseLong(exception), base + DAY).get();
        assertEquals(R.id.response_no, ((RadioGroup) a.findViewById(R.id.response_value)).getCheckedRadioButtonId());
        assertEquals(1, ((android.view.ViewGroup) a.findViewById(R.id.reminder_items)).getChildCount());
        click(a, R.id.reminder_add);
        click(a, R.id.response_maybe);
        click(a, R.id.done);
        assertEquals("" + Attendees.ATTENDEE_STATUS_TENTATIVE, one(Attendees.CONTENT_URI,
                Attendees.ATTENDEE_STATUS, Attendees.EVENT_ID + "=?", exception));
        assertEquals("" + Attendees.ATTENDEE_STATUS_TENTATIVE, one(Events.CONTENT_URI,
                Events.SELF_ATTENDEE_STATUS, "_id=?", exception));
        // The reminder shown plus the one added give two reminder rows on the exception's id.
        assertEquals(2, resolver.query(Reminders.CONTENT_URI, null, Reminders.EVENT_ID + "=?", new String[] {exception}, null).getCount());
        // All events: the attendee row of the series.
        a = open(rid, base + 2 * DAY).get();
        click(a, R.id.response_no);
        dialogChoose(1);
        click(a, R.id.done);
        assertEquals("" + Attendees.ATTENDEE_STATUS_DECLINED, one(Attendees.CONTENT_URI,
                Attendees.ATTENDEE_STATUS, Attendees.EVENT_ID + "=?", "" + rid));
        // Deleting the answered instance alone cancels it; the series' other four and the single
        // event stay.
        click(open(rid, base + DAY).get(), R.id.delete);
        dialogChoose(0);
        // The window from base to base + 5 * DAY covers all five series days and the single event
        // at base; the loop checks that no row starts at base + DAY.
        Cursor c = resolver.query(Uri.parse(CalendarContract.Instances.CONTENT_URI + "/" + base + "/" + (base + 5 * DAY)),
                new String[] {CalendarContract.Instances.BEGIN}, null, null, null);
        assertEquals(5, c.getCount());
        while (c.moveToNext()) assertTrue(c.getLong(0) != base + DAY);
        c.close();
    }

    @Test
    public void addAndChangeReminderThenClose() {
        long id = addEvent(calendarId, null);
        EventInfoActivity a = open(id, base).get();
        EventInfoFragment f = fragment(a);
        // A freshly loaded screen counts as unchanged.
        assertFalse(f.userModified);
        click(a, R.id.reminder_add);
        // After the add, selection 0 on the first row changes its minutes, which must mark the
        // screen as modified.
        android.view.ViewGroup items = (android.view.ViewGroup) a.findViewById(R.id.reminder_items);
        ((Spinner) items.getChildAt(0)).setSelection(0);
        idle();
        assertTrue(f.userModified);
        click(a, R.id.done);
        assertTrue(a.isFinishing());
        // Sorting by minutes makes the check independent of which row held which value: 0 comes
        // from the changed row and 10 from the other.
        Cursor c = resolver.query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES},
                Reminders.EVENT_ID + "=?", new String[] {"" + id}, Reminders.MINUTES);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.moveToNext();
        assertEquals(10, c.getInt(0));
        c.close();
    }

    @Test
    public void editSendsEditIntentOnlyWhenModifiable() {
        long id = addEvent(calendarId, null);
        EventInfoActivity a = open(id, base).get();
        click(a, R.id.edit);
        // The edit intent carries the event URI and the instance start.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, id), edit.getData());
        assertEquals(base, edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The same kind of event, placed in a read-only calendar.
        long readOnly = addEvent(addCalendar(CalendarContract.Calendars.CAL_ACCESS_READ), null);
        a = open(readOnly, base).get();
        assertEquals(View.GONE, a.findViewById(R.id.edit).getVisibility());
        // Clicking the hidden controls anyway must start nothing and open no delete dialog.
        click(a, R.id.edit);
        click(a, R.id.delete);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(fragment(a).deleteDialogVisible);
    }

    @Test
    public void actionRowHiddenWhenNoAppTakesIntent() {
        EventInfoActivity a = open(addEvent(calendarId, null), base).get();
        // With activity checking on, starting an intent that no activity resolves fails, and the
        // row must then hide itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(a, R.id.event_action_row);
        assertEquals(View.GONE, a.findViewById(R.id.event_action_row).getVisibility());
    }

    @Test
    public void pausedFlagsHoldUpdatesAndDismissals() {
        TinyBus.from(RuntimeEnvironment.getApplication()).register(this);
        ActivityController<EventInfoActivity> c = open(addEvent(calendarId, null), base);
        EventInfoFragment f = fragment(c.get());
        // While the screen is paused, the dismiss listener must leave the flag set, and the delete
        // callback must only mark an update as pending.
        c.pause();
        f.deleteDialogVisible = true;
        new DismissFlagListener(f).onDismiss(null);
        assertTrue(f.deleteDialogVisible);
        f.deleteCallback.run();
        assertTrue(f.updatePending);
        assertEquals(0, updates);
        // Resuming posts the held update exactly once and clears the pending flag.
        c.resume();
        idle();
        assertFalse(f.updatePending);
        assertEquals(1, updates);
    }
}
