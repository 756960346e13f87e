/*
 * Re-reads the configured time zone into the by-day adapter, rebuilds the adapter's Time in that
 * zone and has the adapter redraw, passing itself as the callback argument to Utils.getTimeZone.
 */
package com.android.calendar.agenda;

import android.text.format.Time;

import com.android.calendar.Utils;

class AgendaAdapterTimezoneRunnable implements Runnable {

    final AgendaByDayAdapter adapter;

    AgendaAdapterTimezoneRunnable(final AgendaByDayAdapter agendaByDayAdapter) {
        adapter = agendaByDayAdapter;
    }

    @Override
    public void run() {
        adapter.timeZone = Utils.getTimeZone(adapter.context, this);
        adapter.time = new Time(adapter.timeZone);
        adapter.notifyDataSetChanged();
    }
}
