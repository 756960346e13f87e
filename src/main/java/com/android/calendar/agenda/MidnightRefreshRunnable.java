/*
 * Runnable that refreshes the agenda list first and only then hands the list's midnightUpdater
 * back to Utils.setMidnightUpdater, along with the list's handler and current time zone.
 */
package com.android.calendar.agenda;

import com.android.calendar.Utils;

class MidnightRefreshRunnable implements Runnable {

    final AgendaListView listView;

    MidnightRefreshRunnable(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    public void run() {
        listView.refresh(true);
        Utils.setMidnightUpdater(listView.handler, listView.midnightUpdater, listView.timeZone);
    }
}
