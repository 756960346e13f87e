/*
 * Draws the agenda widget. onUpdate and the scheduled-update broadcast both reload the event list,
 * then give each widget instance a fresh RemoteViews tree. That tree holds the title bar,
 * background alphas taken from the preferences and up to MAX_ROWS event rows. The list lives in
 * one static field shared by every instance and both entry points, so a reload shows in every
 * widget drawn after it. updateWidget loads the list itself if nothing has loaded it yet.
 */
package com.eltavo.agenda.free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.android.calendar.Utils;
import com.eltavo.agenda.free.calendar.CalendarEvent;
import com.eltavo.agenda.free.calendar.CalendarEventProvider;

import java.util.ArrayList;
import java.util.Date;

/**
 * The agenda widget: a title bar and one row per upcoming event, drawn with the appearance
 * settings. The events are loaded once by updateEventList and shared by every instance.
 */
public class EventAppWidgetProvider extends AppWidgetProvider {

    /** How far ahead the widget looks for events, and how many rows it draws at most. */
    private static final long SPAN_MILLIS = 30 * DateUtils.DAY_IN_MILLIS;
    private static final int MAX_ROWS = 20;

    /**
     * Null until the first load, and replaced whole by updateEventList rather than changed in
     * place.
     */
    private static ArrayList<CalendarEvent> events;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateEventList(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard update broadcast into onUpdate; the check below only
        // adds the scheduled action on top of that.
        super.onReceive(context, intent);
        if (Utils.getWidgetScheduledUpdateAction(context).equals(intent.getAction())) {
            updateEventList(context);
            updateAllWidgets(context);
        }
    }

    /** Reloads the events from now on. */
    public static void updateEventList(Context context) {
        // The window runs from this moment to 30 days ahead and includes all-day events.
        long now = System.currentTimeMillis();
        events = new CalendarEventProvider(context).getEvents(true, new Date(now), new Date(now + SPAN_MILLIS));
    }

    /** Redraws every instance of the agenda widget. */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, EventAppWidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Covers a redraw that arrives before any load, such as updateAllWidgets being called
        // first.
        if (events == null) {
            updateEventList(context);
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "1" is the light scheme, as for the month widget; the stored 0 to 100 percentages become
        // the alpha of the widget, title bar and row backgrounds (none stored: see-through, like
        // the month widget).
        boolean light = preferences.getString("alternateColours", "0").equals("1");
        // Grey level for all three backgrounds is white on the light scheme and black otherwise;
        // the text takes the opposite colour so it stays readable.
        int background = light ? 255 : 0;
        int textColor = light ? Color.BLACK : Color.WHITE;

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_agenda);
        views.setInt(R.id.agenda_wrapper, "setBackgroundColor",
                alpha(preferences, "backgroundWidgetTransparency", background));
        views.setInt(R.id.agenda_title, "setBackgroundColor",
                alpha(preferences, "backgroundTitleTransparency", background));
        views.setTextColor(R.id.agenda_title, textColor);

        // The list container is emptied first, so the rows added below are the only ones it holds.
        views.removeAllViews(R.id.agenda_list);
        // Draws min(events.size(), MAX_ROWS) rows in list order; an empty list leaves only the
        // title bar.
        for (int i = 0; i < events.size() && i < MAX_ROWS; i++) {
            CalendarEvent event = events.get(i);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_agenda_row);
            row.setInt(R.id.agenda_row, "setBackgroundColor",
                    alpha(preferences, "backgroundTransparency", background));
            row.setInt(R.id.agenda_row_color, "setBackgroundColor", event.getColor());
            // All-day events carry local midnight as their start, so they show midnight as their
            // time.
            row.setTextViewText(R.id.agenda_row_time, DateUtils.formatDateTime(context, event.getStartDate().getMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_ABBREV_ALL));
            row.setTextViewText(R.id.agenda_row_title, event.getTitle());
            row.setTextColor(R.id.agenda_row_time, textColor);
            row.setTextColor(R.id.agenda_row_title, textColor);
            views.addView(R.id.agenda_list, row);
        }
        // Replaces the whole view of this one instance with the tree built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Maps a stored 0 to 100 percentage to an alpha of 0 to 255 on the given grey. For example, 20
     * gives round(51.0) = 51, 100 gives 255, and a missing key gives 0, which is fully
     * transparent.
     */
    private static int alpha(SharedPreferences preferences, String key, int grey) {
        int percentAlpha = (int) Math.round(preferences.getInt(key, 0) * 2.55);
        return Color.argb(percentAlpha, grey, grey, grey);
    }
}
