package com.android.calendar.agenda;

class SendEventRunnable implements Runnable {

    final TimeSetClickListener clickListener;

    SendEventRunnable(TimeSetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // Runs on the listener's handler thread once the 200 ms delay has passed.
        clickListener.adapter.controller.sendEvent(this, 32, null, null, -1, 2);
    }
}
