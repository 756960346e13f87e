/*
 * Runnable that moves the agenda list to the controller's current day, keeping the fragment's
 * search query.
 */
package com.android.calendar.agenda;

class GoToDayRunnable implements Runnable {

    final AgendaFragment fragment;

    GoToDayRunnable(final AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void run() {
        fragment.agendaListView.goTo(fragment.controller.mDaytime, -1, fragment.query, true, false, null);
    }
}
