/*
 * Defers a full week view refresh until the runnable runs, for example when it is posted to a
 * handler.
 */
package com.android.calendar;

class WeekViewRefresher implements Runnable {
    final WeekView weekView;
    WeekViewRefresher(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        weekView.refresh();
    }
}
