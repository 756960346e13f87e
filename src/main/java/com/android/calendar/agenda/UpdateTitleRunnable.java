/*
 * Sets the toolbar title to the fragment's current Julian day, formatted in the fragment's time
 * zone as a date with the year.
 */
package com.android.calendar.agenda;

import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.android.calendar.R;
import com.android.calendar.Utils;

class UpdateTitleRunnable implements Runnable {

    final AgendaFragment fragment;

    UpdateTitleRunnable(final AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void run() {
         Time day = new Time(fragment.timeZone);
         day.setJulianDay(fragment.julianDay);
         fragment.stringBuilder.setLength(0);
         // Start and end are the same instant, so the result is a single date rather than a range.
         String dayViewTitle = Utils.formatDateRange(fragment.activity, day.toMillis(false),
                day.toMillis(false), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
         // The activity layout must contain R.id.toolbar; without it findViewById returns null and
         // setTitle throws.
         Toolbar toolbar = (Toolbar)fragment.activity.findViewById(R.id.toolbar);
         toolbar.setTitle(dayViewTitle);
    }
}
