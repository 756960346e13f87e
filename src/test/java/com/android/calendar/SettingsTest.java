/*
 * Drives the calendar settings screen and its alert receiver under Robolectric, checking each
 * setting's visible effect: summaries, enabled states, toasts, broadcasts, stored values and alert
 * rows. setUp registers the calendar content provider before every test, so both the screen and
 * AlertReceiver reach a working provider through the application's resolver. Most tests call
 * open() to get the GeneralPreferences fragment, act through change() or onPreferenceTreeClick,
 * and inspect the results through lastBroadcast(), ShadowToast, Utils or the preference stores.
 * Stored values that a test needs at creation time, as in the migration test, are written to
 * calendarPrefs before open() is called.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.android.calendar.alerts.AlertReceiver;
import com.android.colorpicker.ColorPickerDialog;
import com.android.providers.calendar.CalendarProvider;
import com.android.timezonepicker.TimeZoneInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    /**
     * Store from GeneralPreferences.getSharedPreferences; tests write into it before building a
     * screen or firing AlertReceiver, so the code under test starts from those values.
     */
    private SharedPreferences calendarPrefs;
    /**
     * Set by every open() call and replaced on the next one; tests that wait for a picker or
     * dialog fragment use its fragment managers.
     */
    private CalendarSettingsActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        calendarPrefs = GeneralPreferences.getSharedPreferences(app);
        // Binding the provider to CalendarContract.AUTHORITY makes every resolver insert, query
        // and update in these tests land in CalendarProvider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    private GeneralPreferences open() {
        // setup() runs the activity through create, start and resume, so the preference fragment
        // is attached and has its rows by the time it is looked up.
        activity = Robolectric.buildActivity(CalendarSettingsActivity.class).setup().get();
        // The settings fragment sits in the framework fragment manager under android.R.id.content;
        // anything else there fails the cast with ClassCastException.
        return (GeneralPreferences) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /**
     * Calls the row's change listener directly, as the framework would on a user choice, and
     * returns whether the listener accepted the value; the row's enabled state is never consulted,
     * and a row without a listener throws NullPointerException.
     */
    private static boolean change(Preference p, Object value) {
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    private Intent lastBroadcast() {
        // Takes every broadcast sent so far and returns the newest; with none recorded, get(-1)
        // throws IndexOutOfBoundsException.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void opensWithEveryRowAndHandlesRowClicks() {
        GeneralPreferences prefs = open();
        for (String key : ("alerts_category alerts alerts_vibrate alerts_ringtone alerts_popup "
                + "default_snooze_delay default_reminder theme_dark_2 primary_color "
                + "secondary_color hide_declined busy_body quick_fab days_in_week_view "
                + "week_start_day temperature_unit home_tz_enabled home_tz "
                + "launch_calendars_to_display clear_search_history pro_category promo_code")
                .split(" ")) {
            // Keys starting with "pro" are used as written and all others gain the "preferences_"
            // prefix, so "alerts" is looked up as "preferences_alerts" while "promo_code" stays as
            // it is.
            String name = key.startsWith("pro") ? key : "preferences_" + key;
            assertNotNull(name, prefs.findPreference(name));
        }
        // With nothing stored, the snooze row's summary shows the default delay.
        assertEquals("5 minutes", prefs.snoozeDelayPreference.getSummary().toString());

        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(),
                prefs.findPreference(GeneralPreferences.KEY_CLEAR_SEARCH_HISTORY));
        assertEquals(app.getString(R.string.search_history_cleared),
                ShadowToast.getTextOfLatestToast());

        // Hiding declined events must be followed by a broadcast of the widget's scheduled-update
        // action.
        change(prefs.hideDeclinedPreference, true);
        assertEquals(Utils.getWidgetScheduledUpdateAction(app), lastBroadcast().getAction());

        // The box is checked first and the row then clicked, as a tap leaves it; the click must
        // copy the value into the default shared preferences under KEY_BUSY_BODY.
        prefs.busyBodyPreference.setChecked(true);
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.busyBodyPreference);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(GeneralPreferences.KEY_BUSY_BODY, false));
    }

    @Test
    public void alertsSwitchDrivesDependentsAndTellsAlertReceiver() {
        GeneralPreferences prefs = open();
        // Switching alerts on enables the ringtone row and sends removeOldReminders explicitly to
        // AlertReceiver, as the component class name shows.
        prefs.alertsEnabled.setChecked(true);
        assertTrue(prefs.ringtonePreference.isEnabled());
        assertEquals("removeOldReminders", lastBroadcast().getAction());
        assertEquals(AlertReceiver.class.getName(), lastBroadcast().getComponent().getClassName());

        // Switching off disables the vibrate and popup rows, and the newest broadcast then carries
        // the reminder action instead.
        prefs.alertsEnabled.setChecked(false);
        assertFalse(prefs.vibratePreference.isEnabled());
        assertFalse(prefs.popupPreference.isEnabled());
        assertEquals("com.android.calendar.EVENT_REMINDER_APP", lastBroadcast().getAction());
    }

    @Test
    public void oldAlertsTypeIsMigratedOnce() {
        // An old-style alerts type stored before the screen opens is turned into the alerts and
        // popup switches, both on for "0", and the old key is removed.
        calendarPrefs.edit().putString("preferences_alerts_type", "0").commit();
        GeneralPreferences prefs = open();
        assertTrue(prefs.alertsEnabled.isChecked());
        assertTrue(prefs.popupPreference.isChecked());
        assertFalse(calendarPrefs.contains("preferences_alerts_type"));

        // This value is written after the migration has already run; on reopening, the alerts
        // switch keeps its state and the old key stays in place, so it is not migrated a second
        // time.
        calendarPrefs.edit().putString("preferences_alerts_type", "2").commit();
        prefs = open();
        assertTrue(prefs.alertsEnabled.isChecked());
        assertTrue(calendarPrefs.contains("preferences_alerts_type"));
    }

    @Test
    public void homeZoneIsPickedAndSwitchedOff() {
        GeneralPreferences prefs = open();
        // Calls the row's click listener directly; the picker is added by a transaction that is
        // only committed once pending transactions are executed.
        prefs.homeTzPreference.getOnPreferenceClickListener().onPreferenceClick(
                prefs.homeTzPreference);
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("TimeZonePicker"));

        // The chosen zone always differs from the device default so the switch is visible: UTC
        // normally, Asia/Tokyo when the device itself runs in UTC.
        String zone = "UTC".equals(TimeZone.getDefault().getID()) ? "Asia/Tokyo" : "UTC";
        prefs.onTimeZoneSet(new TimeZoneInfo(zone));
        assertTrue(prefs.homeTzPreference.getSummary().toString().endsWith(zone));
        assertEquals(zone, Utils.getTimeZone(app, null));

        // Switching the home zone off makes Utils.getTimeZone fall back to the device zone;
        // switching it on again returns the zone picked before, so the choice is kept while the
        // switch is off.
        change(prefs.homeTzEnabledPreference, false);
        assertEquals(TimeZone.getDefault().getID(), Utils.getTimeZone(app, null));
        change(prefs.homeTzEnabledPreference, true);
        assertEquals(zone, Utils.getTimeZone(app, null));
    }

    @Test
    public void pickedColourIsSaved() {
        GeneralPreferences prefs = open();
        // The colour picker goes to the support fragment manager under the tag "primaryDialog",
        // not to the framework manager that holds the settings fragment.
        prefs.onPreferenceTreeClick(prefs.getPreferenceScreen(), prefs.primaryColorPreference);
        activity.getSupportFragmentManager().executePendingTransactions();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("primaryDialog");
        int teal = app.getResources().getColor(R.color.material_teal);
        // Selecting a colour in the dialog must store it where Utils.getPrimaryColor reads it.
        picker.onColorSelected(teal);
        assertEquals(teal, Utils.getPrimaryColor(app));
    }

    @Test
    public void listChoiceShowsAsSummaryAndIsCopiedToDefaultPrefs() {
        GeneralPreferences prefs = open();
        // The listener accepts "F", shows the matching entry as the summary and copies the raw
        // value into the default shared preferences.
        assertTrue(change(prefs.temperatureUnitPreference, "F"));
        assertEquals("Fahrenheit", prefs.temperatureUnitPreference.getSummary().toString());
        assertEquals("F", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(GeneralPreferences.KEY_TEMPERATURE_UNIT, null));

        // The theme row is disabled without pro, but change() goes straight to its listener;
        // choosing "1" turns the dark theme on and disables the primary colour row.
        change(prefs.darkThemePreference, "1");
        assertTrue(Utils.isDarkTheme(app));
        assertFalse(prefs.primaryColorPreference.isEnabled());
    }

    @Test
    public void themeNeedsProAndNoPromoCodeUnlocksIt() {
        GeneralPreferences prefs = open();
        // Without pro the theme row starts disabled, with a summary saying pro is required.
        assertFalse(prefs.darkThemePreference.isEnabled());
        assertEquals(app.getString(R.string.button_pro_required),
                prefs.darkThemePreference.getSummary().toString());

        Preference promo = prefs.findPreference("promo_code");
        // An unknown code is refused by the listener, a promo_code_invalid toast appears and the
        // pro flag stays off.
        assertFalse(change(promo, "PRO-2015"));
        assertEquals(app.getString(R.string.promo_code_invalid),
                ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.getPro(activity));
    }

    @Test
    public void alertReceiverFiresDueRemindersAndRemovesOldOnes() {
        ContentResolver resolver = app.getContentResolver();
        long now = System.currentTimeMillis();
        ContentValues event = new ContentValues();
        event.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        // The calendar is inserted first and its new id, the last segment of the returned URI,
        // becomes the event's CALENDAR_ID; the same values object is reused for the event once the
        // display name is removed.
        event.put(Events.CALENDAR_ID, resolver.insert(Calendars.CONTENT_URI, event)
                .getLastPathSegment());
        event.remove(Calendars.CALENDAR_DISPLAY_NAME);
        event.put(Events.TITLE, "Dentist");
        long eventId = Long.parseLong(resolver.insert(Events.CONTENT_URI, event)
                .getLastPathSegment());
        // One alert fell due a second ago and one is due in an hour (3,600,000 ms); both start in
        // the scheduled state.
        long due = insertAlert(resolver, eventId, now - 1000);
        long later = insertAlert(resolver, eventId, now + 3600000);

        // Alerts are switched on in the store before the receiver runs; the last part of the test
        // shows the receiver acting differently when this flag is off.
        calendarPrefs.edit().putBoolean(GeneralPreferences.KEY_ALERTS, true).commit();
        new AlertReceiver().onReceive(app, new Intent("com.android.calendar.EVENT_REMINDER_APP"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The due alert is posted as a notification whose id is the alert row id cast to int and
        // whose title is the event title.
        assertEquals("Dentist", shadowOf(nm).getNotification((int) due)
                .extras.getCharSequence("android.title").toString());
        assertEquals(CalendarAlerts.STATE_FIRED, state(resolver, due));

        // removeOldReminders deletes the fired row, so state() finds nothing and returns -1, while
        // the future row stays scheduled.
        new AlertReceiver().onReceive(app, new Intent("removeOldReminders"));
        assertEquals(-1, state(resolver, due));
        assertEquals(CalendarAlerts.STATE_SCHEDULED, state(resolver, later));

        long missed = insertAlert(resolver, eventId, now - 1000);
        // With alerts off, a newly due alert is marked dismissed instead of fired, and the
        // notification manager holds no notification at the end.
        calendarPrefs.edit().putBoolean(GeneralPreferences.KEY_ALERTS, false).commit();
        new AlertReceiver().onReceive(app, new Intent("com.android.calendar.EVENT_REMINDER_APP"));
        assertEquals(CalendarAlerts.STATE_DISMISSED, state(resolver, missed));
        assertEquals(0, shadowOf(nm).size());
    }

    /**
     * Inserts a scheduled alert row for the event at alarmTime and returns the new row id parsed
     * from the returned URI.
     */
    private static long insertAlert(ContentResolver resolver, long eventId, long alarmTime) {
        ContentValues alert = new ContentValues();
        alert.put(CalendarAlerts.EVENT_ID, eventId);
        alert.put(CalendarAlerts.ALARM_TIME, alarmTime);
        alert.put(CalendarAlerts.STATE, CalendarAlerts.STATE_SCHEDULED);
        return Long.parseLong(resolver.insert(CalendarAlerts.CONTENT_URI, alert)
                .getLastPathSegment());
    }

    private static int state(ContentResolver resolver, long alertId) {
        Cursor c = resolver.query(CalendarAlerts.CONTENT_URI, new String[] {CalendarAlerts.STATE},
                CalendarAlerts._ID + "=?", new String[] {String.valueOf(alertId)}, null);
        try {
            // Returns the STATE column of the matching row, or -1 when no row has that id; the
            // cursor is closed in either case.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
