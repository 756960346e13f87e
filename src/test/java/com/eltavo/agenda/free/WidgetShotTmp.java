package com.eltavo.agenda.free;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetShotTmp {
    @Test
    public void shots() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentResolver cr = app.getContentResolver();
        ContentValues c = new ContentValues();
        c.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "P");
        c.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFFE91E63);
        c.put(CalendarContract.Calendars.VISIBLE, 1);
        long cal = Long.parseLong(cr.insert(CalendarContract.Calendars.CONTENT_URI, c).getLastPathSegment());
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        String[] titles = {"Dentist", "Standup", "Lunch with Ann", "Gym", "Review", "Dinner"};
        for (int d = 0; d < 10; d += 3) {
            for (int i = 0; i <= d % 6; i++) {
                ContentValues e = new ContentValues();
                e.put(CalendarContract.Events.CALENDAR_ID, cal);
                e.put(CalendarContract.Events.TITLE, titles[i]);
                long t = day.getTimeInMillis() + d * 86400000L + i * 3600000L;
                e.put(CalendarContract.Events.DTSTART, t);
                e.put(CalendarContract.Events.DTEND, t + 1800000);
                e.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                if (i == 1) e.put(CalendarContract.Events.EVENT_COLOR, 0xFF4CAF50);
                cr.insert(CalendarContract.Events.CONTENT_URI, e);
            }
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showMultipleEventsMonth", true)
            .putInt("backgroundTransparencyMonth", 80).apply();
        shot(MonthCalendarWidget.class, R.layout.widget_month, "month", 300);
        shot(MonthCalendarWidget.class, R.layout.widget_month, "month-mini", 150);
        shot(MonthCalendarWidgetWithText.class, R.layout.widget_month_with_text, "text", 300);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alternateColoursMonthWithText", "0").apply();
        shot(MonthCalendarWidgetWithText.class, R.layout.widget_month_with_text, "text-dark", 300);
        shot(EventAppWidgetProvider.class, R.layout.widget_agenda, "agenda", 300);
    }

    private void shot(Class cls, int layout, String name, int hdp) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager m = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager sm = Shadows.shadowOf(m);
        int id = sm.createWidget(cls, layout);
        Bundle o = new Bundle();
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300);
        o.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, hdp);
        m.updateAppWidgetOptions(id, o);
        sm.getAppWidgetProviderFor(id).onAppWidgetOptionsChanged(app, m, id, o);
        View root = sm.getViewFor(id);
        float dens = app.getResources().getDisplayMetrics().density;
        int w = (int) (320 * dens), h = (int) (hdp * 1.2 * dens);
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(90, 120, 140));
        root.draw(new Canvas(b));
        try (FileOutputStream f = new FileOutputStream("/tmp/widget-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, f); }
    }
}
