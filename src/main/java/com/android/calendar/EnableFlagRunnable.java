package com.android.calendar;

/**
 * Sets backEnabled on the activity when run and does nothing else.
 */
class EnableFlagRunnable implements Runnable {
    final EventInfoActivity activity;

    EnableFlagRunnable(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backEnabled = true;
    }
}
