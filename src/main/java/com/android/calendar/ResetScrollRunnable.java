/*
 * When run, sets the activity's scroll amount back to zero through setScrollAmount.
 */
package com.android.calendar;

class ResetScrollRunnable implements Runnable {
    final EventInfoActivity activity;

    ResetScrollRunnable(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setScrollAmount(0);
    }
}
