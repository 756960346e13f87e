/*
 * Runnable that opens the detail view for one agenda entry through the list view's calendar
 * controller, passing the entry's event and calendar ids, the given start and end times and
 * extras, a status of no attendee response, and the entry color converted by
 * MaterialColorProvider.
 */
package com.android.calendar.agenda;

import android.os.Bundle;
import android.provider.CalendarContract.Attendees;

import com.android.calendar.utils.MaterialColorProvider;

class LaunchEventRunnable implements Runnable {

    final AgendaListView listView;
    final AgendaEntry entry;
    final long startMillis;
    final long endMillis;
    final Bundle extras;

    LaunchEventRunnable(
            AgendaListView agendaListView, AgendaEntry agendaEntry, long startMillis, 
            long endMillis, Bundle extras) {

        listView = agendaListView;
        entry = agendaEntry;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.extras = extras;
    }

    @Override
    public void run() {
        listView.controller.launchViewEvent(entry.eventId, entry.calendarId, startMillis, endMillis,
                Attendees.ATTENDEE_STATUS_NONE, extras, MaterialColorProvider.getMaterialColor(entry.color));
    }
}
