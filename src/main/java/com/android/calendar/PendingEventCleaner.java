/*
 * Dismisses the pending event if there is one, then clears the selection and the pending reference
 * and redraws.
 */
package com.android.calendar;

class PendingEventCleaner implements Runnable {
    final WeekView weekView;

    PendingEventCleaner(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        if (weekView.pendingEvent != null) {
            weekView.dismissPendingEvent();
        }
        weekView.selectedEvents.clear();
        weekView.pendingEvent = null;
        weekView.invalidate();
    }
}
