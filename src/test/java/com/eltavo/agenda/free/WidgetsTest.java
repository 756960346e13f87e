package com.eltavo.agenda.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.List;

/** The three home-screen widgets, drawn by a launcher's AppWidgetManager on provider events. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Application app;
    private AppWidgetManager manager;
    private SharedPreferences prefs;
    private long calendarId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFE91E63);
        calendarId = Long.parseLong(app.getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
    }

    private void event(String title, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 1800000);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    private static long day(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    private int widget(Class<? extends AppWidgetProvider> provider, int layout, int heightDp) {
        int id = shadowOf(manager).createWidget(provider, layout);
        resize(id, heightDp);
        return id;
    }

    private void resize(int id, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
    }

    private View view(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    private static List<View> cells(View view, List<View> found) {
        if (view.getId() == R.id.cellWrapper) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String header(View widget, int column) {
        ViewGroup calendar = widget.findViewById(R.id.calendar);
        return ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(column)).getText().toString();
    }

    /** Events per indicator bar: each indicator drawable is 5dp wide per event. */
    private int marks(View cell) {
        ImageView indicator = cell.findViewById(R.id.event_entry_color);
        return indicator.getDrawable() == null ? 0
                : indicator.getDrawable().getIntrinsicWidth() / Math.round(5 * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void monthWidgetMarksTodayAndEventDaysAndOpensTheDay() {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH), d = today.get(Calendar.DAY_OF_MONTH);
        int one = d == 10 ? 11 : 10, three = d == 20 ? 21 : 20;
        event("Dentist", day(y, m, one, 9));
        for (int i = 0; i < 8; i++) {
            event("Meeting " + i, day(y, m, three, 9 + i));
        }
        prefs.edit().putBoolean("showMultipleEventsMonth", true).apply();

        View widget = view(widget(MonthCalendarWidget.class, R.layout.widget_month, 300));
        List<View> cells = cells(widget, new ArrayList<View>());
        assertEquals(42, cells.size());
        assertEquals(DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.SUNDAY], header(widget, 0));
        int first = 0;
        while (!text(cells.get(first), R.id.text).equals("1")) first++;
        assertEquals(Color.WHITE, ((ColorDrawable) cells.get(first + d - 1).getBackground()).getColor());
        assertEquals(1, marks(cells.get(first + one - 1)));
        assertEquals(6, marks(cells.get(first + three - 1)));
        assertEquals(0, marks(cells.get(first + (d == 5 ? 6 : 5) - 1)));

        cells.get(first + one - 1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(CalendarContract.CONTENT_URI + "/time/" + day(y, m, one, 0), opened.getData().toString());
    }

    @Test
    public void monthArrowsMoveEveryInstanceAcrossTheYearAndResetReturns() {
        prefs.edit().putInt("month", Calendar.JANUARY).putInt("year", 2025).apply();
        View first = view(widget(MonthCalendarWidget.class, R.layout.widget_month, 300));
        View second = view(widget(MonthCalendarWidget.class, R.layout.widget_month, 300));

        first.findViewById(R.id.prev_month_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Calendar.DECEMBER, prefs.getInt("month", -1));
        assertEquals(2024, prefs.getInt("year", -1));
        String december = DateFormatSymbols.getInstance().getMonths()[Calendar.DECEMBER].toUpperCase() + " 2024";
        assertEquals(december, text(second, R.id.month_label));

        second.findViewById(R.id.next_month_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Calendar.JANUARY, prefs.getInt("month", -1));
        assertEquals(2025, prefs.getInt("year", -1));

        shadowOf(manager).getAppWidgetProviderFor(0).onReceive(app,
                new Intent("com.eltavo.agenda.free.monthcalendarwidget.action.RESET_MONTH"));
        assertFalse(prefs.contains("month") || prefs.contains("year"));
    }

    @Test
    public void miniViewByHeightOrMonthTypeShowsTheCurrentWeek() {
        String today = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        int id = widget(MonthCalendarWidget.class, R.layout.widget_month, 100);
        List<View> row = cells(view(id), new ArrayList<View>());
        assertEquals(7, row.size());
        assertEquals(View.GONE, view(id).findViewById(R.id.month_bar).getVisibility());
        boolean hasToday = false;
        for (View cell : row) hasToday |= text(cell, R.id.text).equals(today);
        assertEquals(true, hasToday);

        resize(id, 150);
        assertEquals(14, cells(view(id), new ArrayList<View>()).size());
        assertEquals(View.VISIBLE, view(id).findViewById(R.id.month_bar).getVisibility());

        prefs.edit().putString("monthType", "1").apply();
        resize(id, 100);
        assertEquals(42, cells(view(id), new ArrayList<View>()).size());
        prefs.edit().putString("monthType", "3").apply();
        resize(id, 300);
        assertEquals(7, cells(view(id), new ArrayList<View>()).size());
    }

    @Test
    public void weekStartsOnSundayOrMondayAndOneMarkWithoutMultipleEvents() {
        // June 2025 starts on a Sunday.
        prefs.edit().putInt("month", Calendar.JUNE).putInt("year", 2025).apply();
        event("A", day(2025, Calendar.JUNE, 1, 9));
        event("B", day(2025, Calendar.JUNE, 1, 10));
        int id = widget(MonthCalendarWidget.class, R.layout.widget_month, 300);
        List<View> cells = cells(view(id), new ArrayList<View>());
        assertEquals("1", text(cells.get(0), R.id.text));
        assertEquals(1, marks(cells.get(0)));

        prefs.edit().putBoolean("sundayToMondayMonth", true).apply();
        resize(id, 300);
        cells = cells(view(id), new ArrayList<View>());
        assertEquals("26", text(cells.get(0), R.id.text));
        assertEquals("1", text(cells.get(6), R.id.text));
        assertEquals(DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.MONDAY], header(view(id), 0));
    }

    @Test
    public void monthWithTextShowsFourTitlesInDarkAndLabelResets() {
        prefs.edit().putInt("month", Calendar.JUNE).putInt("year", 2025)
                .putString("alternateColoursMonthWithText", "0").apply();
        for (int i = 0; i < 5; i++) {
            event("Title " + i, day(2025, Calendar.JUNE, 10, 9 + i));
        }
        event("Alone", day(2025, Calendar.JUNE, 11, 9));
        View widget = view(widget(MonthCalendarWidgetWithText.class, R.layout.widget_month_with_text, 300));
        List<View> cells = cells(widget, new ArrayList<View>());
        assertEquals(35, cells.size());
        assertEquals(DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.MONDAY], header(widget, 0));
        assertEquals(Color.WHITE, ((TextView) ((ViewGroup) ((ViewGroup) widget.findViewById(R.id.calendar))
                .getChildAt(0)).getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF253137, ((ColorDrawable) cells.get(0).getBackground()).getColor());

        View tenth = cells.get(6 + 9);
        assertEquals("10", text(tenth, R.id.date_text));
        assertEquals("Title 0", text(tenth, R.id.event_text1));
        assertEquals("Title 3", text(tenth, R.id.event_text4));
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.event_container_4).getVisibility());
        View eleventh = cells.get(6 + 10);
        assertEquals("Alone", text(eleventh, R.id.event_text1));
        assertEquals(View.GONE, eleventh.findViewById(R.id.event_container_2).getVisibility());

        widget.findViewById(R.id.month_label).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.contains("month"));
    }

    @Test
    public void agendaListsUpcomingEventsAndRedrawsWithSettings() {
        long now = System.currentTimeMillis();
        event("Later", now + 2 * 86400000L);
        event("Soon", now + 86400000L);
        int id = widget(EventAppWidgetProvider.class, R.layout.widget_agenda, 300);
        ViewGroup list = view(id).findViewById(R.id.agenda_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Soon", text(list.getChildAt(0), R.id.agenda_row_title));

        prefs.edit().putString("alternateColours", "1").putInt("backgroundWidgetTransparency", 100).apply();
        event("Next week", now + 7 * 86400000L);
        app.sendBroadcast(new Intent(Utils.getWidgetScheduledUpdateAction(app)).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ViewGroup) view(id).findViewById(R.id.agenda_list)).getChildCount());
        assertEquals(Color.WHITE, ((ColorDrawable) view(id).findViewById(R.id.agenda_wrapper).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) view(id).findViewById(R.id.agenda_title)).getCurrentTextColor());
    }
}
