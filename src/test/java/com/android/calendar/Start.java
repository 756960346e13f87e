/*
 * start() reads the screen name, sets the clock to real time, registers the calendar provider and
 * seeds it through addEvents(), whose first event id open() needs for the event screen. Widgets
 * are created through the shadow AppWidgetManager and measured and laid out by hand, while
 * activities are built by open() and given time to finish loading. Both paths then share the same
 * drawing, PNG writing and text collection by collectTexts().
 */
package com.android.calendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.eltavo.agenda.free.EventAppWidgetProvider;
import com.eltavo.agenda.free.MonthCalendarWidget;
import com.eltavo.agenda.free.MonthCalendarWidgetWithText;
import com.eltavo.agenda.free.R;
import com.eltavo.agenda.free.WidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs one screen of the app in Robolectric on a calendar provider stand-in with a few
 * events, writes target/screens/NAME.png and prints the texts it shows.
 * mvn -B -q test -Dtest=Start -Dscreen=NAME (main, agenda, day, week, month, invitations, event,
 * settings, widget-settings, month-widget, month-text-widget, agenda-widget).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // A name that no branch handles falls through to AllInOneActivity with no view change, so
        // it renders like "main".
        String screen = System.getProperty("screen", "main");
        // Robolectric's clock starts in 1970; the app reads it for "now".
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The provider must be registered before addEvents(), since every insert goes through the
        // application's resolver to this authority.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long eventId = addEvents();
        View root;
        // Names ending in "-widget" take the widget path; "widget-settings" does not end that way
        // and opens as an activity.
        if (screen.endsWith("-widget")) {
            // Provider class and layout are chosen by the same name tests and must stay paired:
            // month-widget, month-text-widget, and the agenda widget for any other "-widget" name.
            Class<?> provider = screen.equals("month-widget") ? MonthCalendarWidget.class
                    : screen.equals("month-text-widget") ? MonthCalendarWidgetWithText.class
                    : EventAppWidgetProvider.class;
            int layout = screen.equals("month-widget") ? R.layout.widget_month
                    : screen.equals("month-text-widget") ? R.layout.widget_month_with_text
                    : R.layout.widget_agenda;
            AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            // The shadow creates a widget of that provider with that layout and returns its id;
            // the raw Class cast lets the Class<?> value be passed.
            int id = Shadows.shadowOf(manager).createWidget((Class) provider, layout);
            android.os.Bundle size = new android.os.Bundle();
            // A minimum width and height of 320 are set as options, and the update hands them to
            // the provider before the view is read.
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 320);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 320);
            manager.updateAppWidgetOptions(id, size);
            // Idling the main looper runs the provider's queued update work so the view reflects
            // the seeded events.
            ShadowLooper.idleMainLooper();
            root = Shadows.shadowOf(manager).getViewFor(id);
            // A widget view has no parent to size it, so it is measured at exactly 1080 by 1000
            // pixels and laid out; without this its width and height stay 0 and
            // Bitmap.createBitmap would throw.
            int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
            root.measure(w, h);
            root.layout(0, 0, 1080, 1000);
        } else {
            Activity activity = open(screen, eventId);
            // Background loads finish, then their results and animations run on the main thread.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of a 50 ms real sleep plus 100 ms of main looper time give about 1
                // s and 2 s in total; work that takes longer is drawn as it stands then.
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            // The decor view covers the window's whole content, so it is both drawn and searched
            // for texts.
            root = activity.getWindow().getDecorView();
        }
        // The bitmap takes the root's laid-out size in ARGB_8888, four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Widgets sit on a wallpaper: a mid grey one here.
        bitmap.eraseColor(screen.endsWith("-widget") ? Color.GRAY : Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs() is ignored; an existing folder is simply reused.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the file even if compression fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        // Texts come from the same root that was drawn, in view-tree order.
        collectTexts(root, texts);
        System.out.println("Screen " + screen + " (target/screens/" + screen + ".png) shows:\n" + texts);
    }

    /**
     * Maps a screen name to a started activity: settings and widget-settings get their own
     * activities, event gets EventInfoActivity, and every other name AllInOneActivity.
     */
    private static Activity open(String screen, long eventId) {
        if (screen.equals("settings")) {
            return Robolectric.buildActivity(CalendarSettingsActivity.class).setup().get();
        }
        if (screen.equals("widget-settings")) {
            // Widget id 1 is passed as the widget being configured.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WidgetConfigurationActivity.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
            return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
        }
        if (screen.equals("event")) {
            // The intent asks for 10:00 to 11:00 today, the exact times of the first seeded event,
            // whose id is in the URI.
            long begin = today(10);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId))
                    .setClass(RuntimeEnvironment.getApplication(), EventInfoActivity.class)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + DateUtils.HOUR_IN_MILLIS);
            return Robolectric.buildActivity(EventInfoActivity.class, intent).setup().get();
        }
        AllInOneActivity activity = Robolectric.buildActivity(AllInOneActivity.class).setup().get();
        // Screen names map to view numbers: agenda 1, day 2, week 3, month 4, invitations 6; main
        // and unknown names get 0.
        int view = screen.equals("agenda") ? 1 : screen.equals("day") ? 2 : screen.equals("week") ? 3
                : screen.equals("month") ? 4 : screen.equals("invitations") ? 6 : 0;
        // Only a non-zero view is sent to the controller; 0 leaves the activity on the view it
        // opened with.
        if (view != 0) activity.controller.sendEvent(activity, 32L, null, null, -1, view);
        return activity;
    }

    /**
     * Returns today's date in the default time zone at the given hour with minutes, seconds and
     * milliseconds cleared; today(10) is 10:00:00.000 local.
     */
    private static long today(int hour) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A calendar with a few events today and in the next days; returns the first event's id. */
    private static long addEvents() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "local");
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "me@example.com");
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // The calendar row's id is parsed from the returned URI and set on every event below.
        long calendarId = ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar));
        String[] titles = {"Team meeting", "Lunch with Ann", "Dentist", "Project review", "Concert"};
        String[] places = {"Room 4", "Cafe Blue, Main Street", "", "Room 2", "City Hall"};
        long first = -1;
        for (int i = 0; i < titles.length; i++) {
            // Trace for the five events: i=0 10:00 today, i=1 12:00 today, i=2 14:00 tomorrow, i=3
            // 10:00 tomorrow, i=4 12:00 in two days; each lasts one hour.
            long start = today(10 + (i % 3) * 2) + (i / 2) * DateUtils.DAY_IN_MILLIS;
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, titles[i]);
            event.put(CalendarContract.Events.EVENT_LOCATION, places[i]);
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, start + DateUtils.HOUR_IN_MILLIS);
            // Events use the default zone, the same one today() computes in, so their local start
            // times stay as planned.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.ORGANIZER, "me@example.com");
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            long id = ContentUris.parseId(uri);
            // Only the first inserted id is kept and returned; open() uses it for the event
            // screen.
            if (first == -1) first = id;
            ContentValues attendee = new ContentValues();
            attendee.put(CalendarContract.Attendees.EVENT_ID, id);
            attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, "me@example.com");
            // Status i % 4 gives 0, 1, 2, 3, 0 for the five events, so the same attendee has
            // differing statuses across them.
            attendee.put(CalendarContract.Attendees.ATTENDEE_STATUS, i % 4);
            resolver.insert(CalendarContract.Attendees.CONTENT_URI, attendee);
        }
        return first;
    }

    /**
     * Appends the text of every visible TextView under view, depth first, each on its own line
     * indented by two spaces; buttons count too, being TextViews.
     */
    private static void collectTexts(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts are left out.
            if (text != null && text.length() > 0) out.append("  ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
