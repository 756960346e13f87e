/*
 * Draws a month-grid home-screen widget in which each day cell lists up to four event titles, and
 * changes the shown month in response to its own buttons. Every path ends in updateWidget: a
 * system update, a resize, or one of the three broadcasts sent by the previous, next and
 * month-label buttons. updateWidget reads settings from default shared preferences and sizes the
 * grid from the widget options. It then loads events for the whole grid once into the static
 * events list and fills each cell through checkForEvent. The browsed month lives in the shared
 * preference keys "month" and "year", so all instances of this widget show the same month;
 * onReceive writes or removes those keys before redrawing.
 */
package com.eltavo.agenda.free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.android.calendar.utils.MaterialColorProvider;
import com.eltavo.agenda.free.calendar.CalendarEvent;
import com.eltavo.agenda.free.calendar.CalendarEventProvider;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class MonthCalendarWidgetWithText extends AppWidgetProvider {

    /**
     * Actions of the broadcasts that the arrow buttons and the month label send back to this
     * provider; onReceive matches them by exact string.
     */
    private static final String ACTION_PREVIOUS_MONTH = "com.eltavo.agenda.free.MonthCalendarWidgetWithText.action.PREVIOUS_MONTH";
    private static final String ACTION_NEXT_MONTH = "com.eltavo.agenda.free.MonthCalendarWidgetWithText.action.NEXT_MONTH";
    private static final String ACTION_RESET_MONTH = "com.eltavo.agenda.free.MonthCalendarWidgetWithText.action.RESET_MONTH";

    /**
     * Shared by all widget instances and rewritten by every updateWidget call; events holds the
     * CalendarEvent objects for the grid being drawn and is the list checkForEvent scans.
     */
    private static SharedPreferences preferences;
    private static Uri.Builder calendarUriBuilder;
    private static CalendarEventProvider eventProvider;
    private static ArrayList events;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Display settings cached from preferences at the start of each updateWidget; these initial
     * values only matter before the first redraw.
     */
    private static boolean alternateColours = false;
    private static boolean sundayToMondayDisabled = false;
    private static boolean showHeader = true;

    /**
     * Fixed colours for the light theme (black text, white background, light blue cells outside
     * the month) and for the dark theme (dark background and cells, white text).
     */
    private static int colorBlack = Color.parseColor("#000000");
    private static int colorWhite = Color.parseColor("#ffffff");
    private static int colorLightBlue = Color.parseColor("#eeefff");
    private static int colorPrimary = Color.parseColor("#3f51b5");
    private static int colorDarkBackground = Color.parseColor("#1b2428");
    private static int colorDarkCell = Color.parseColor("#253137");


    /**
     * Redraws each instance the system asks for, one id at a time through updateWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    /**
     * Redraws every placed instance of this provider; needed because the browsed month is common
     * to all of them.
     */
    private static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MonthCalendarWidgetWithText.class));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks; after the branches below, every instance is redrawn whatever the action was.
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (ACTION_PREVIOUS_MONTH.equals(action)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Calendar calendar = Calendar.getInstance();
            // Stored month and year default to now, so the first press steps back from the current
            // month.
            int currentMonth = prefs.getInt("month", calendar.get(Calendar.MONTH));
            int currentYear = prefs.getInt("year", calendar.get(Calendar.YEAR));

            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.YEAR, currentYear);
            // Day 2 exists in every month, so changing the month cannot overflow into the next one
            // as day 31 would. The month is then set to currentMonth - 1, which the lenient
            // Calendar normalises: January (0) becomes -1 and resolves to December of the year
            // before.
            calendar.set(Calendar.DAY_OF_MONTH, 2);
            calendar.set(Calendar.MONTH, currentMonth - 1);
            prefs.edit().putInt("month", calendar.get(Calendar.MONTH)).putInt("year", calendar.get(Calendar.YEAR)).apply();

        } else if (ACTION_NEXT_MONTH.equals(action)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Calendar calendar = Calendar.getInstance();
            int currentMonth = prefs.getInt("month", calendar.get(Calendar.MONTH));
            int currentYear = prefs.getInt("year", calendar.get(Calendar.YEAR));

            calendar.set(Calendar.DAY_OF_MONTH, 2);
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.YEAR, currentYear);
            // add carries over the year: December (11) plus one gives January (0) of the next
            // year, and both values are stored.
            calendar.add(Calendar.MONTH, 1);
            prefs.edit().putInt("month", calendar.get(Calendar.MONTH)).putInt("year", calendar.get(Calendar.YEAR)).apply();

        } else if (ACTION_RESET_MONTH.equals(action)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Without both keys, updateWidget falls back to the current month and year.
            prefs.edit().remove("month").remove("year").apply();
        }

        updateAllWidgets(context);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetId);
    }

    /**
     * Builds the complete RemoteViews for one instance and pushes it, in a fixed order: settings,
     * size, month label, moving calendar back to the grid's first day, one event query for the
     * whole grid, then the header and week rows. In the week rows, calendar advances by one day
     * per cell. Each step depends on where the previous step left calendar.
     */
    private static void updateWidget(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        try {

            Resources res = context.getResources();

            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The string setting "0" selects the dark colours; any other value, including the
            // default "1", keeps the light ones. Weeks start on Monday unless the boolean setting
            // is turned off.
            alternateColours = preferences.getString("alternateColoursMonthWithText", "1").equals("0") ? true : false;
            sundayToMondayDisabled = !preferences.getBoolean("sundayToMondayMonthWithText", true);
            showHeader = preferences.getBoolean("showHeaderMonthWithText", true);

            int rowsToUse = 6;
            boolean useShortMonthLabel = false;
            boolean useMiniView = false;

            // getAppWidgetOptions exists from API 16. Below that, the widget keeps 6 rows and full
            // month and year labels.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                if (appWidgetOptions != null) {
                    int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    int minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

                    // Sizes are in dp from the widget options. A width at or below the resource
                    // threshold switches to abbreviated labels, and a height at or below its
                    // threshold switches to the mini view. The mini view shows one row below the
                    // smaller height threshold and two rows otherwise.
                    useShortMonthLabel = minWidth <= res.getInteger(R.integer.max_width_short_month_label_dp);
                    useMiniView = minHeight <= res.getInteger(R.integer.max_height_mini_view_dp);

                    if (useMiniView) {
                        rowsToUse = minHeight <= res.getInteger(R.integer.max_height_mini_view_1_row_dp) ? 1 : 2;
                    }
                }
            }

            RemoteViews widgetViews;
            Calendar calendar;
            int today;
            int currentMonth;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            widgetViews = new RemoteViews(context.getPackageName(), R.layout.widget_month_with_text);

            if (!alternateColours) {
                widgetViews.setInt(R.id.wrapperMonthWithText, "setColorFilter", colorWhite);
            } else {
                widgetViews.setInt(R.id.wrapperMonthWithText, "setColorFilter", colorDarkBackground);
            }

            calendar = Calendar.getInstance();
            // Today's day of year; a cell counts as today only if its month also matches.
            today = calendar.get(Calendar.DAY_OF_YEAR);

            if (!useMiniView) {
                // The full view shows the browsed month from preferences; day 2 is set before the
                // month so the change cannot overflow.
                currentMonth = prefs.getInt("month", calendar.get(Calendar.MONTH));
                int currentYear = prefs.getInt("year", calendar.get(Calendar.YEAR));

                calendar.set(Calendar.DAY_OF_MONTH, 2);
                calendar.set(Calendar.MONTH, currentMonth);
                calendar.set(Calendar.YEAR, currentYear);

            } else {
                // The mini view ignores the browsed month and stays on today's date.
                currentMonth = calendar.get(Calendar.MONTH);
            }

            SimpleDateFormat monthLabel, yearLabel;

            if (!useShortMonthLabel) {
                // Full month name with a four-digit year, or the abbreviated name with a two-digit
                // year for narrow widgets.
                monthLabel = new SimpleDateFormat("MMMM");
                yearLabel = new SimpleDateFormat("yyyy");
            } else {
                monthLabel = new SimpleDateFormat("MMM");
                yearLabel = new SimpleDateFormat("yy");
            }

            widgetViews.setTextViewText(R.id.month_label, monthLabel.format(calendar.getTime()).toUpperCase() + " " + yearLabel.format(calendar.getTime()));

            if (!alternateColours) {
                widgetViews.setTextColor(R.id.month_label, colorBlack);
            } else {
                widgetViews.setTextColor(R.id.month_label, colorWhite);
            }

            // Calendar provider time URI with the millisecond timestamp of the shown moment; it is
            // built before calendar is moved to the grid start.
            calendarUriBuilder = CalendarContract.CONTENT_URI.buildUpon();
            calendarUriBuilder.appendPath("time");
            ContentUris.appendId(calendarUriBuilder, calendar.getTime().getTime());

            // move calendar to beginning of week
            if (!useMiniView) {
                // Monday-first grids start from day 0, the last day of the previous month, so a
                // month beginning on Sunday still shows that Sunday. If day 1 is a Sunday, day 0
                // is a Saturday (7), and MONDAY (2) - 7 moves back five days to the preceding
                // Monday. If day 1 is a Monday, day 0 is a Sunday (1), and the offset +1 lands on
                // day 1.
                calendar.set(Calendar.DAY_OF_MONTH, sundayToMonday() ? 0 : 1);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int offset = sundayToMonday() ? Calendar.MONDAY : Calendar.SUNDAY;
                calendar.add(Calendar.DAY_OF_MONTH, offset - dayOfWeek);
            } else {
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                // The mini view starts at the week containing today. In Monday-first weeks a
                // Sunday has DAY_OF_WEEK 1, so MONDAY - 1 alone would move forward to tomorrow;
                // subtracting 7 more lands on the Monday six days earlier.
                int additionalOffset = isTodaySunday() && sundayToMonday() ? 7 : 0;
                int offset = sundayToMonday() ? Calendar.MONDAY : Calendar.SUNDAY;
                calendar.add(Calendar.DAY_OF_MONTH, offset - dayOfWeek - additionalOffset);
            }

            eventProvider = new CalendarEventProvider(context);
            // From midnight, so that the first shown day's events before this time of day count too.
            Date fromDate = new DateTime(calendar.getTime()).withTimeAtStartOfDay().toDate();
            // The range ends 43 days after the grid's first cell, which covers the 42 cells of six
            // rows; the mini view uses the same range.
            Date toDate = new Date(calendar.getTime().getTime() + 43 * DateUtils.DAY_IN_MILLIS);
            // One query for the whole range; each cell then filters this list instead of querying
            // again.
            events = eventProvider.getEvents(true, fromDate, toDate);

            // Old rows are removed because the grid is rebuilt from scratch on every redraw.
            widgetViews.removeAllViews(R.id.calendar);
            RemoteViews headerRowView = new RemoteViews(context.getPackageName(), R.layout.row_header_month);

            String[] weekDays = DateFormatSymbols.getInstance().getShortWeekdays();

            for (int dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek) {
                RemoteViews dayView = new RemoteViews(context.getPackageName(), R.layout.cell_header_month);

                if (!alternateColours) {
                    dayView.setTextColor(android.R.id.text1, colorBlack);
                } else {
                    dayView.setTextColor(android.R.id.text1, colorWhite);
                }

                // getShortWeekdays is indexed by the Calendar day constants, SUNDAY = 1 through
                // SATURDAY = 7. In Monday-first weeks, columns 0 to 5 take indexes 2 to 7 (Monday
                // to Saturday) and column 6 takes index 1 (Sunday); otherwise column n takes index
                // n + 1.
                if (sundayToMonday()) {
                    if (dayOfWeek == 6) {
                        dayView.setTextViewText(android.R.id.text1, weekDays[1]);
                    } else {
                        dayView.setTextViewText(android.R.id.text1, weekDays[dayOfWeek + 2]);
                    }
                } else {
                    dayView.setTextViewText(android.R.id.text1, weekDays[dayOfWeek + 1]);
                }

                if (!alternateColours) {
                    dayView.setTextColor(android.R.id.text1, colorBlack);
                } else {
                    dayView.setTextColor(android.R.id.text1, colorWhite);
                }

                headerRowView.addView(R.id.row_container, dayView);
            }
            widgetViews.addView(R.id.calendar, headerRowView);

            // Each week row is preceded by a horizontal divider, so the calendar container
            // alternates divider and row.
            for (int week = 0; week < rowsToUse; ++week) {
                RemoteViews weekView = new RemoteViews(context.getPackageName(), R.layout.row_week_month);
                int dividerLayout = R.layout.horizontal_divider_with_text;
                if (alternateColours) {
                    dividerLayout = R.layout.horizontal_divider_with_text_dark;
                }

                RemoteViews divider = new RemoteViews(context.getPackageName(), dividerLayout);
                widgetViews.addView(R.id.calendar, divider);

                for (int dayOfWeek = 0; dayOfWeek < 7; ++dayOfWeek) {
                    // Only the month field is compared, so any cell whose month differs from the
                    // shown one is treated as outside the month.
                    boolean dayInCurrentMonth = calendar.get(Calendar.MONTH) == currentMonth;
                    boolean cellIsCurrentDay = dayInCurrentMonth && calendar.get(Calendar.DAY_OF_YEAR) == today;
                    boolean dayIsStartOfMonth = calendar.get(Calendar.DAY_OF_MONTH) == 1;

                    RemoteViews dayView = new RemoteViews(context.getPackageName(), R.layout.cell_day_month_with_text);

                    RemoteViews dividerView;
                    dividerView = new RemoteViews(context.getPackageName(), R.layout.vertical_divider);
                    Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                    builder.appendPath("time");
                    // Tapping a cell sends a VIEW intent for the calendar provider time URI of
                    // that cell's moment.
                    ContentUris.appendId(builder, calendar.getTime().getTime());

                    Intent clickIntent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    dayView.setOnClickPendingIntent(R.id.cellWrapper, pendingIntent);

                    dayView.setTextColor(R.id.date_text, (alternateColours ? colorWhite : colorBlack));

                    // In the last row, out-of-month cells in the first and last columns get
                    // rounded-corner backgrounds and other out-of-month cells get a flat tint.
                    // Cells of the shown month keep the layout's background in every row.
                    if (rowsToUse - 1 == week) {
                        if (dayOfWeek == 0 && !dayInCurrentMonth) {
                            dayView.setInt(R.id.cellWrapper, "setBackgroundResource", (alternateColours ? R.drawable.rounded_rectangle_bottom_left_dark : R.drawable.rounded_rectangle_bottom_left));
                        } else if (dayOfWeek == 6 && !dayInCurrentMonth) {
                            dayView.setInt(R.id.cellWrapper, "setBackgroundResource", (alternateColours ? R.drawable.rounded_rectangle_bottom_right_dark : R.drawable.rounded_rectangle_bottom_right));
                        } else if (!dayInCurrentMonth) {
                            dayView.setInt(R.id.cellWrapper, "setBackgroundColor", (alternateColours ? colorDarkCell : colorLightBlue));
                        }
                    } else {
                        if (!dayInCurrentMonth) {
                            dayView.setInt(R.id.cellWrapper, "setBackgroundColor", (alternateColours ? colorDarkCell : colorLightBlue));
                        }
                    }

                    dayView.setTextViewText(R.id.date_text, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
                    int textViewId = R.id.event_text1;
                    int containerViewId = R.id.event_container_1;

                    // check for event
                    ArrayList entries = checkForEvent(context, calendar.getTime(), fromDate, toDate);

                    // Four fixed slots: slot n shows entry n when it exists and is hidden
                    // otherwise. A day with six events shows the first four, and an empty day
                    // hides all four.
                    for (int entry = 0; entry < 4; entry++) {
                        if (entry == 0) {
                            textViewId = R.id.event_text1;
                            containerViewId = R.id.event_container_1;
                        }
                        if (entry == 1) {
                            textViewId = R.id.event_text2;
                            containerViewId = R.id.event_container_2;
                        }
                        if (entry == 2) {
                            textViewId = R.id.event_text3;
                            containerViewId = R.id.event_container_3;
                        }
                        if (entry == 3) {
                            textViewId = R.id.event_text4;
                            containerViewId = R.id.event_container_4;
                        }

                        if (entries.size() > entry) {
                            CalendarEvent event = (CalendarEvent) entries.get(entry);
                            dayView.setTextViewText(textViewId, event.getTitle());
                            // The slot's container is tinted with the event's colour as mapped by
                            // MaterialColorProvider.
                            dayView.setInt(containerViewId, "setColorFilter", MaterialColorProvider.getMaterialColor(event.getColor()));
                        } else {
                            dayView.setViewVisibility(containerViewId, View.GONE);
                        }
                    }

                    // The first of each month also shows the abbreviated month name, marking where
                    // the grid crosses into a new month.
                    if (dayIsStartOfMonth) {
                        dayView.setTextViewText(R.id.month_label, DateFormat.format("MMM", calendar));
                        Uri mSelectedDayUri = Uri.parse("content://com.eltavo.agenda.free./time/" + calendar.getTime().getTime());
                        dayView.setTextColor(R.id.month_label, (alternateColours ? colorWhite : colorBlack));
                    }
                    weekView.addView(R.id.row_container, dayView);
                    // Advancing after each cell keeps calendar in step with the grid position.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                widgetViews.addView(R.id.calendar, weekView);
            }

            // The arrows are hidden in the mini view because it always shows today's weeks and
            // ignores the browsed month.
            widgetViews.setViewVisibility(R.id.prev_month_button, useMiniView ? View.GONE : View.VISIBLE);
            widgetViews.setOnClickPendingIntent(R.id.prev_month_button, PendingIntent.getBroadcast(context, 0, new Intent(context, MonthCalendarWidgetWithText.class).setAction(ACTION_PREVIOUS_MONTH), PendingIntent.FLAG_UPDATE_CURRENT));
            widgetViews.setViewVisibility(R.id.next_month_button, useMiniView ? View.GONE : View.VISIBLE);

            if (!alternateColours) {
                widgetViews.setInt(R.id.next_month_button, "setColorFilter", colorBlack);
                widgetViews.setInt(R.id.prev_month_button, "setColorFilter", colorBlack);
            } else {
                widgetViews.setInt(R.id.next_month_button, "setColorFilter", colorWhite);
                widgetViews.setInt(R.id.prev_month_button, "setColorFilter", colorWhite);
            }

            widgetViews.setOnClickPendingIntent(R.id.next_month_button, PendingIntent.getBroadcast(context, 0, new Intent(context, MonthCalendarWidgetWithText.class).setAction(ACTION_NEXT_MONTH), PendingIntent.FLAG_UPDATE_CURRENT));

            Intent defaultIntent = new Intent(Intent.ACTION_VIEW).setData(calendarUriBuilder.build());
            // Tapping the month label sends the reset broadcast, which returns every instance to
            // the current month.
            widgetViews.setOnClickPendingIntent(R.id.month_label, PendingIntent.getBroadcast(context, 0, new Intent(context, MonthCalendarWidgetWithText.class).setAction(ACTION_RESET_MONTH), PendingIntent.FLAG_UPDATE_CURRENT));

            // The month bar needs the setting on and more than one row, so a one-row mini view
            // never shows it.
            if (showHeader && rowsToUse > 1) {
                widgetViews.setViewVisibility(R.id.month_bar_with_text, View.VISIBLE);
            } else {
                widgetViews.setViewVisibility(R.id.month_bar_with_text, View.GONE);
            }

            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);

        } catch (Exception ex) {
            Log.e("LOG", "exception:" + ex);
        }
    }

    /**
     * Queries the provider for the single instant when. It returns the first result only if that
     * event starts exactly at that instant, and null otherwise. It also replaces the shared
     * eventProvider.
     */
    public CalendarEvent getEventEntries(Context context, long when) {
        CalendarEvent event = null;

        Date date = new Date(when);
        eventProvider = new CalendarEventProvider(context);

        ArrayList myEvents = eventProvider.getEvents(true, date, date);

        if (myEvents != null && myEvents.size() > 0) {
            if (((CalendarEvent) myEvents.get(0)).getStartDate().toDate().getTime() == date.getTime()) {
                event = (CalendarEvent) myEvents.get(0);
            }
        }

        return event;
    }

    /**
     * Scans the static events list that updateWidget loaded and keeps each event whose start has
     * the same year and day of year as day, in the default time zone. An event therefore appears
     * only in the cell of the day it starts.
     */
    public static ArrayList checkForEvent(Context context, Date day, Date startDate, Date endDate) {
        ArrayList dayEvents = new ArrayList();

        for (int i = 0; i < events.size(); i++) {
            CalendarEvent event = (CalendarEvent) events.get(i);

            Calendar eventCal = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            eventCal.setTime(event.getStartDate().toDate());
            cal.setTime(day);

            boolean eventOnToday = ((eventCal.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
                    eventCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)));
            if (eventOnToday) {
                dayEvents.add(event);
            }
        }

        return dayEvents;
    }


    /**
     * Redraws every placed instance, which re-queries events for each grid.
     */
    public static void updateEventList(Context context) {
        updateAllWidgets(context);
    }

    /**
     * True unless the Monday-first setting was off at the last updateWidget.
     */
    public static boolean sundayToMonday() {
        return !sundayToMondayDisabled;
    }

    /**
     * Checks the current day with Joda-Time, where SUNDAY is 7, and logs the result on every call.
     */
    public static boolean isTodaySunday() {
        DateTime dt = new DateTime();
        boolean isSunday = false;
        if (dt.getDayOfWeek() == DateTimeConstants.SUNDAY) {
            isSunday = true;
            Log.e("LOG", "sunday");
        } else {
            Log.e("LOG", "not sunday");
        }
        return isSunday;
    }

    /**
     * The dp value is truncated to an int before conversion and the pixel result is truncated
     * again, so 1.5 dp is converted as 1 dp.
     */
    public static int dpToPixels(Context context, double dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) dp, context.getResources().getDisplayMetrics());
    }

}
