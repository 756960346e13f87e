/*
 * Refreshes the agenda fragment's time zone from settings and switches its existing Time object to
 * that zone in place.
 */
package com.android.calendar.agenda;

import com.android.calendar.Utils;

class AgendaFragmentTimezoneRunnable implements Runnable {

    final AgendaFragment fragment;

    AgendaFragmentTimezoneRunnable(AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void run() {
        fragment.timeZone = Utils.getTimeZone(fragment.getActivity(), this);
        fragment.time.switchTimezone(fragment.timeZone);
    }
}
