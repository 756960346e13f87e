/*
 * Runnable wrapper that calls the agenda fragment's eventsChanged, so the call can be posted to a
 * handler.
 */
package com.android.calendar.agenda;

class EventsChangedRunnable implements Runnable {

    final AgendaFragment fragment;

    EventsChangedRunnable(final AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void run() {
        fragment.eventsChanged();
    }
}
