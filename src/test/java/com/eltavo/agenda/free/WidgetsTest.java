/*
 * Exercises the agenda, month and month-with-text widget providers under Robolectric against a
 * CalendarProvider registered in setUp, holding one calendar that the event helper refers to by id
 * 1. Every test seeds events and preference keys, creates widgets through the shadow
 * AppWidgetManager, then walks the drawn view tree: cells gathers every day cell in tree order,
 * header and find reach fixed views, and marks turns the width of the event indicator into a
 * count. resize sets the size the providers lay out for, and after preference changes it also
 * serves to make a widget draw again. Broadcasts handed straight to onReceive cover the reset
 * action and the scheduled agenda update.
 */
package com.eltavo.agenda.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.GeneralPreferences;
import com.android.calendar.Utils;
import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** The three home-screen widgets, drawn through the AppWidgetManager on the provider's events. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Short weekday names indexed by Calendar.SUNDAY to SATURDAY in the default locale, compared
     * with the first header label.
     */
    private final String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();

    @Before
    public void setUp() {
        // Registers the provider under the calendar authority, so the content resolver calls here
        // and the widgets' own queries both reach it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues values = new ContentValues();
        // One calendar with a colour; event() assumes this row gets id 1.
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFE91E63);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
    }

    private void event(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        // Every event lasts 1800000 ms, which is thirty minutes.
        values.put(Events.DTEND, start + 1800000);
        values.put(Events.EVENT_TIMEZONE, "UTC");
        app.getContentResolver().insert(Events.CONTENT_URI, values);
    }

    private static long at(int year, int month, int day, int hour) {
        // The month is the zero-based Calendar constant and the time is local, so day-of-month
        // checks made with Calendar.getInstance agree; minutes are always 0.
        return new GregorianCalendar(year, month, day, hour, 0).getTimeInMillis();
    }

    private int widget(Class<? extends AppWidgetProvider> provider, int layout, int heightDp) {
        int id = shadowOf(manager).createWidget(provider, layout);
        resize(id, heightDp);
        return id;
    }

    private void resize(int id, int heightDp) {
        Bundle options = new Bundle();
        // Sizes are in dp: the width is always 300 and only the height varies, e.g. 100 gives one
        // week row, 150 two and 300 six in these tests.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
    }

    private List<View> cells(int id) {
        // getViewFor gives the view built from the widget's latest drawing.
        return cells(shadowOf(manager).getViewFor(id), new ArrayList<View>());
    }

    private static List<View> cells(View view, List<View> found) {
        // A cell is added before its children are searched, so list order follows the grid row by
        // row and the tests read index 7 × row + column.
        if (view.getId() == R.id.cellWrapper) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            cells(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private View find(int id, int viewId) {
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private TextView header(int id) {
        // The first label of the first row under R.id.calendar, i.e. the weekday the grid starts
        // on.
        return (TextView) ((ViewGroup) ((ViewGroup) find(id, R.id.calendar)).getChildAt(0)).getChildAt(0);
    }

    /** The indicator drawables are 5dp wide per event. */
    private int marks(View cell) {
        Drawable indicator = ((ImageView) cell.findViewById(R.id.event_entry_color)).getDrawable();
        // Width per event is 5dp converted to pixels, e.g. at density 2 a 60px indicator counts 60
        // / 10 = 6 marks; a missing drawable means no events.
        return indicator == null ? 0 : Math.round(indicator.getIntrinsicWidth() / (5 * app.getResources().getDisplayMetrics().density));
    }

    @Test
    public void monthWidgetMarksTodayAndEventDaysAndOpensTheDay() {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DAY_OF_MONTH);
        // Both days avoid today so the today highlight and the marks never share a cell: when
        // today is the 10th, the 11th is used; the 20th and 21st exist in every month.
        int one = d == 10 ? 11 : 10, many = d == 20 ? 21 : 20;
        event("Dentist", at(y, m, one, 9));
        // Eight events on one day, starting hourly from 9:00 to 16:00.
        for (int i = 0; i < 8; i++) event("Meeting", at(y, m, many, 9 + i));
        prefs.edit().putBoolean("showMultipleEventsMonth", true).apply();

        int id = widget(MonthCalendarWidget.class, R.layout.widget_month, 300);
        List<View> cells = cells(id);
        // A height of 300 gives the full six-week grid of 42 cells.
        assertEquals(42, cells.size());
        int first = 0;
        while (!text(cells.get(first), R.id.text).equals("1")) first++;
        assertEquals(Color.WHITE, ((ColorDrawable) cells.get(first + d - 1).getBackground()).getColor());
        assertEquals(1, marks(cells.get(first + one - 1)));
        // Eight events show only six marks, so the count is capped.
        assertEquals(6, marks(cells.get(first + many - 1)));
        assertEquals(0, marks(cells.get(first + one)));

        cells.get(first + one - 1).performClick();
        // The click starts an activity whose data ends in /time/ followed by the day's start in
        // milliseconds; parseId reads that trailing number.
        Uri opened = shadowOf(app).getNextStartedActivity().getData();
        now.setTimeInMillis(ContentUris.parseId(opened));
        assertEquals(one, now.get(Calendar.DAY_OF_MONTH));
        assertTrue(opened.toString().startsWith(CalendarContract.CONTENT_URI + "/time/"));

        // The same month a year later has no today.
        prefs.edit().putInt("month", m).putInt("year", y + 1).apply();
        resize(id, 300);
        cells = cells(id);
        // Day 1 is found again because the leading offset differs in the later year.
        for (first = 0; !text(cells.get(first), R.id.text).equals("1"); first++) { }
        assertNotEquals(Color.WHITE, ((ColorDrawable) cells.get(first + d - 1).getBackground()).getColor());
    }

    @Test
    public void monthArrowsMoveEveryInstanceAcrossTheYearAndResetReturns() {
        // Starting in January makes the back arrow cross into the previous year.
        prefs.edit().putInt("month", Calendar.JANUARY).putInt("year", 2025).apply();
        int first = widget(MonthCalendarWidget.class, R.layout.widget_month, 300);
        int second = widget(MonthCalendarWidget.class, R.layout.widget_month, 300);

        find(first, R.id.prev_month_button).performClick();
        // Runs the work the click posted before the preferences are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Calendar.DECEMBER, prefs.getInt("month", -1));
        assertEquals(2024, prefs.getInt("year", -1));
        // The second widget shows the new year too, because every instance reads the same month
        // and year keys.
        assertTrue(text(find(second, R.id.month_bar), R.id.month_label).endsWith(" 2024"));

        find(second, R.id.next_month_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Calendar.JANUARY, prefs.getInt("month", -1));
        assertEquals(2025, prefs.getInt("year", -1));

        // RESET_MONTH handed straight to the provider removes both keys.
        shadowOf(manager).getAppWidgetProviderFor(first).onReceive(app,
                new Intent("com.eltavo.agenda.free.monthcalendarwidget.action.RESET_MONTH"));
        assertFalse(prefs.contains("month") || prefs.contains("year"));
    }

    @Test
    public void monthLayoutByHeightOrTypeAndWeekStartAndSingleMark() {
        int id = widget(MonthCalendarWidget.class, R.layout.widget_month, 100);
        // A height of 100 shows one week row and hides the month bar; 150 shows two rows and the
        // bar.
        assertEquals(7, cells(id).size());
        assertEquals(View.GONE, find(id, R.id.month_bar).getVisibility());
        resize(id, 150);
        assertEquals(14, cells(id).size());
        assertEquals(View.VISIBLE, find(id, R.id.month_bar).getVisibility());

        // June 2025 starts on a Sunday.
        prefs.edit().putString("monthType", "1").putInt("month", Calendar.JUNE).putInt("year", 2025).apply();
        event("A", at(2025, Calendar.JUNE, 1, 0));
        event("B", at(2025, Calendar.JUNE, 1, 10));
        resize(id, 100);
        assertEquals(42, cells(id).size());
        assertEquals("1", text(cells(id).get(0), R.id.text));
        // Two events on June 1 give one mark, since showMultipleEventsMonth is not set in this
        // test.
        assertEquals(1, marks(cells(id).get(0)));
        prefs.edit().putBoolean("sundayToMondayMonth", true).apply();
        resize(id, 100);
        // With the week starting on Monday, the grid opens on Monday 26 May and June 1 moves to
        // index 6.
        assertEquals("26", text(cells(id).get(0), R.id.text));
        assertEquals("1", text(cells(id).get(6), R.id.text));
        assertEquals(weekdays[Calendar.MONDAY], header(id).getText().toString());
    }

    /** The calendar permission revoked: every event query throws. */
    public static class RevokedProvider extends CalendarProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("READ_CALENDAR revoked");
        }
    }

    @Test
    public void monthWidgetUpdateThatFailsKeepsTheSettings() {
        prefs.edit().putInt("month", Calendar.JUNE).putBoolean("showMultipleEventsMonth", true).apply();
        Robolectric.setupContentProvider(RevokedProvider.class, CalendarContract.AUTHORITY);
        // Drawing over a failing query must leave both keys below as they were.
        widget(MonthCalendarWidget.class, R.layout.widget_month, 300);
        assertEquals(Calendar.JUNE, prefs.getInt("month", -1));
        assertTrue(prefs.getBoolean("showMultipleEventsMonth", false));
    }

    @Test
    public void monthWithTextShowsFourTitlesDarkMondayFirstAndLabelResets() {
        // Colour scheme "0": white header text and 0xFF253137 cell backgrounds, per the asserts
        // below.
        prefs.edit().putInt("month", Calendar.JUNE).putInt("year", 2025)
                .putString("alternateColoursMonthWithText", "0").apply();
        // Five events on June 10, starting hourly from 9:00 to 13:00.
        for (int i = 0; i < 5; i++) event("Title " + i, at(2025, Calendar.JUNE, 10, 9 + i));
        event("Alone", at(2025, Calendar.JUNE, 11, 9));
        int id = widget(MonthCalendarWidgetWithText.class, R.layout.widget_month_with_text, 300);
        List<View> cells = cells(id);
        assertEquals(42, cells.size()); // 26 May to 6 July: June's 30th is in the sixth row
        // June 1 sits at index 6, so June 30 is at 6 + 29 = 35, the first cell of the sixth row.
        assertEquals("30", text(cells.get(35), R.id.date_text));
        // This widget starts on Monday without any week-start key set.
        assertEquals(weekdays[Calendar.MONDAY], header(id).getText().toString());
        assertEquals(Color.WHITE, header(id).getCurrentTextColor());
        assertEquals(0xFF253137, ((ColorDrawable) cells.get(0).getBackground()).getColor());

        // June 10 is at 6 + 9 = 15.
        View tenth = cells.get(6 + 9);
        // Only the first four events by start time get a slot; Title 4 is not shown.
        assertEquals("Title 0", text(tenth, R.id.event_text1));
        assertEquals("Title 3", text(tenth, R.id.event_text4));
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.event_container_4).getVisibility());
        // June 11 has one event, so its second slot is hidden.
        assertEquals(View.GONE, cells.get(6 + 10).findViewById(R.id.event_container_2).getVisibility());

        find(id, R.id.month_label).performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the month label removes the stored month.
        assertFalse(prefs.contains("month"));
    }

    @Test
    public void agendaListsUpcomingEventsAndRedrawsWithSettings() {
        long now = System.currentTimeMillis();
        event("Later", now + 2 * 86400000L);
        event("Soon", now + 86400000L);
        int id = widget(EventAppWidgetProvider.class, R.layout.widget_agenda, 300);
        assertEquals(2, ((ViewGroup) find(id, R.id.agenda_list)).getChildCount());
        // Soon starts earlier than Later, so it is drawn first: rows are in start order.
        assertEquals("Soon", text(find(id, R.id.agenda_list), R.id.agenda_row_title));

        // Transparency 100 means fully opaque: 100% of 255 gives the alpha of 255 that Color.WHITE
        // has below.
        prefs.edit().putString("alternateColours", "1").putInt("backgroundWidgetTransparency", 100).apply();
        event("Next week", now + 7 * 86400000L);
        // The event added after the first drawing appears only once this scheduled update is
        // handed to the provider.
        shadowOf(manager).getAppWidgetProviderFor(id).onReceive(app, new Intent(Utils.getWidgetScheduledUpdateAction(app))
                .setDataAndType(CalendarContract.CONTENT_URI, "vnd.android.data/update"));
        assertEquals(3, ((ViewGroup) find(id, R.id.agenda_list)).getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) find(id, R.id.agenda_wrapper).getBackground()).getColor());

        // Declined events leave once the calendar settings hide them.
        ContentValues declined = new ContentValues();
        declined.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED);
        // Marks only the row titled Later as declined.
        app.getContentResolver().update(CalendarContract.Events.CONTENT_URI, declined, "title=?", new String[] {"Later"});
        // commit writes at once, so the next update reads the hide-declined key from the
        // calendar's GeneralPreferences store.
        GeneralPreferences.getSharedPreferences(app).edit().putBoolean(GeneralPreferences.KEY_HIDE_DECLINED, true).commit();
        // Without data or type, this update still redraws the list.
        shadowOf(manager).getAppWidgetProviderFor(id).onReceive(app, new Intent(Utils.getWidgetScheduledUpdateAction(app)));
        assertEquals(2, ((ViewGroup) find(id, R.id.agenda_list)).getChildCount());
    }
}
