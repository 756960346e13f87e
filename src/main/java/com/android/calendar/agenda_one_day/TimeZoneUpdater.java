/*
 * A Runnable that, when run, makes the given AgendaAdapter redraw its rows through
 * notifyDataSetChanged.
 */
package com.android.calendar.agenda_one_day;

/**
 * Redraws the agenda rows when the time zone changes, so their times show in the new zone.
 */
class TimeZoneUpdater implements Runnable {

    final AgendaAdapter adapter;

    TimeZoneUpdater(AgendaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
