/*
 * Does nothing when run; it only keeps the fragment given at construction.
 */
package com.android.calendar;

class NoOpRunnable implements Runnable {
    final EventInfoFragment fragment;

    NoOpRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

    }
}
