/*
 * Runnable that sends a GO_TO event through the calendar controller of the adapter that belongs to
 * the click listener that created it.
 */
package com.android.calendar.agenda;

import com.android.calendar.CalendarController;

class SendEventRunnable implements Runnable {

    final TimeSetClickListener clickListener;

    SendEventRunnable(TimeSetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.adapter.controller.sendEvent(
                this, CalendarController.GO_TO, null, null, -1, 2);
    }
}
