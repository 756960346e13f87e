/*
 * Re-reads the time zone for the agenda list view and switches its Time object to it in place,
 * passing itself as the Utils.getTimeZone callback.
 */
package com.android.calendar.agenda;

import com.android.calendar.Utils;

class ListViewTimezoneRunnable implements Runnable {

    final AgendaListView listView;

    ListViewTimezoneRunnable(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    public void run() {
        listView.timeZone = Utils.getTimeZone(listView.context, this);
        listView.time.switchTimezone(listView.timeZone);
    }
}
