/*
 * Promotes the queued next pending event to both the pending and the selected event, empties the
 * queue and redraws.
 */
package com.android.calendar;

class PendingEventApplier implements Runnable {
    final WeekView weekView;
    PendingEventApplier(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        weekView.pendingEvent = weekView.nextPendingEvent;
        weekView.selectedEvent = weekView.nextPendingEvent;
        weekView.nextPendingEvent = null;
        weekView.invalidate();
    }
}
