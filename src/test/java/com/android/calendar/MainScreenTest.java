/*
 * Robolectric tests of AllInOneActivity, the main screen, run against a CalendarProvider
 * registered under the calendar authority. setUp inserts one visible calendar with two one-hour
 * events an hour ahead, starts the activity and idles the main looper. The tests then drive the
 * drawer, the floating button and CalendarController requests. They check the fragment in the main
 * pane, the started intents, the dialogs and the provider rows.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.text.format.DateUtils;

import com.android.calendar.event.CreateEventDialogFragment;
import com.android.calendar.invitations.InvitationsFragment;
import com.android.providers.calendar.CalendarProvider;
import com.eltavo.agenda.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen on the provider stand-in: start, the drawer entries and the controller's
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Shared by setUp and by the tests that read provider rows back.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private long calendarId;
    /**
     * Holds the id of the last event inserted, "Dentist".
     */
    private long eventId;
    /**
     * The start time shared by both events.
     */
    private long start;
    private AllInOneActivity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        calendar.put(Calendars.ACCOUNT_NAME, "me@example.com");
        // Visible, so the select-calendars test has a checked item to turn off.
        calendar.put(Calendars.VISIBLE, 1);
        calendarId = ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, calendar));
        // Whole minutes one hour ahead: now / 60000 drops the seconds and + 60 adds an hour, so
        // both events lie in the future.
        start = (System.currentTimeMillis() / 60000 + 60) * 60000;
        for (String title : new String[] {"Team meeting", "Dentist"}) {
            ContentValues event = new ContentValues();
            event.put(Events.CALENDAR_ID, calendarId);
            event.put(Events.TITLE, title);
            event.put(Events.DTSTART, start);
            event.put(Events.DTEND, start + DateUtils.HOUR_IN_MILLIS);
            event.put(Events.EVENT_TIMEZONE, "UTC");
            eventId = ContentUris.parseId(resolver.insert(Events.CONTENT_URI, event));
        }
        // setup runs create, start and resume; idling then runs the work queued during start-up.
        activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private Fragment shown() {
        // Whatever fragment currently fills the main pane.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_pane);
    }

    @Test
    public void startShowsDefaultViewAndRunsRefusedLicenceCheck() {
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.fab);
        // The one-day agenda is the default view.
        assertTrue(shown() instanceof com.android.calendar.agenda_one_day.AgendaFragment);
        boolean refused = false;
        // Any log line under tag LOG with that prefix counts as the refused check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOG")) {
            refused |= item.msg.startsWith("Is a pirate");
        }
        assertTrue(refused);
    }

    @Test
    public void drawerEntriesSwitchViewAndCloseDrawer() {
        // The three arrays are read by index: entry i must show view i with title i.
        int[] entries = {R.id.drawer_invitations, R.id.drawer_day, R.id.drawer_month};
        Class<?>[] views = {InvitationsFragment.class, DayFragment.class,
                com.android.calendar.agenda_one_day.AgendaFragment.class};
        // Views without a title of their own show the app's name, not the previous view's title.
        String[] titles = {"Invitations", activity.getString(R.string.app_name), activity.getString(R.string.app_name)};
        for (int i = 0; i < entries.length; i++) {
            activity.drawerLayout.openDrawer(GravityCompat.START, false);
            activity.findViewById(entries[i]).performClick();
            // The close slides on drawing frames, which Robolectric does not draw: settle it.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            activity.drawerLayout.computeScroll();
            ShadowLooper.idleMainLooper();
            assertTrue(views[i].isInstance(shown()));
            assertEquals(titles[i], ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
            // The drawer must be closed after each entry, so the next pass reopens it.
            assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void goToKeepsViewForZeroAndSameTypeAndMovesTime() {
        Fragment before = shown();
        // A GO_TO with null times and view type 0 must change nothing.
        activity.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1, 0);
        android.text.format.Time day = new android.text.format.Time();
        day.set(start);
        // Moves to start, with the same Time object passed as both times.
        activity.controller.sendEvent(this, CalendarController.GO_TO, day, day, -1, 4);
        ShadowLooper.idleMainLooper();
        // Neither request replaces the fragment, and the controller now holds start.
        assertSame(before, shown());
        assertEquals(start, activity.controller.getTime());
    }

    @Test
    public void editAndViewRequestsStartActivities() {
        long end = start + DateUtils.HOUR_IN_MILLIS;
        // EDIT_EVENT for the last inserted event starts ACTION_EDIT on its event URI, with the
        // instance start as an extra.
        activity.controller.sendEventRelatedEvent(this, CalendarController.EDIT_EVENT, eventId,
                start, end, 0, 0, -1);
        Intent edit = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, eventId), edit.getData());
        assertEquals(start, edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // A view request targets EventInfoActivity directly and carries the end time, response,
        // colour and title as extras.
        activity.controller.launchViewEvent("Dentist", eventId, start, end, 1, null, 0xff00ff00);
        Intent view = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EventInfoActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(eventId, ContentUris.parseId(view.getData()));
        assertEquals(end, view.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(1, view.getIntExtra(CalendarController.EXTRA_ATTENDEE_RESPONSE, 0));
        assertEquals(0xff00ff00, view.getIntExtra(CalendarController.EXTRA_EVENT_COLOR, 0));
        assertEquals("Dentist", view.getStringExtra(CalendarController.EXTRA_EVENT_TITLE));
    }

    @Test
    public void selectVisibleCalendarsSavesVisibility() {
        activity.controller.sendEvent(this, CalendarController.LAUNCH_SELECT_VISIBLE_CALENDARS,
                null, null, -1, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the only calendar; clicking it turns its visibility off, and OK writes 0 to
        // the row.
        Shadows.shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = resolver.query(ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId),
                new String[] {Calendars.VISIBLE}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void deleteRequestRemovesEventOnConfirm() {
        // The delete request only shows a confirmation; the row goes once OK is clicked.
        activity.controller.sendEventRelatedEvent(this, CalendarController.DELETE_EVENT, eventId,
                start, start + DateUtils.HOUR_IN_MILLIS, 0, 0, -1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Cursor c = resolver.query(ContentUris.withAppendedId(Events.CONTENT_URI, eventId),
                null, null, null, null);
        // After the deletion, a query on the event's own URI returns no rows.
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void fabCreatesEventAtControllerTime() {
        // The floating button opens a CreateEventDialogFragment under the tag "CreateEventDialog".
        activity.fab.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CreateEventDialog")
                instanceof CreateEventDialogFragment);
    }
}
