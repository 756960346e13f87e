/*
 * Runnable that refreshes the agenda list only when needsRefresh says so, and in either case asks
 * the list to schedule its next update.
 */
package com.android.calendar.agenda;

class RefreshIfNeededRunnable implements Runnable {

    final AgendaListView listView;

    RefreshIfNeededRunnable(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    public void run() {
        if (listView.needsRefresh()) {
            listView.refresh(true);
        }
        listView.scheduleNextUpdate();
    }
}
