/*
 * Does nothing when run; it only holds the ScrollPositionRunnable that created it.
 */
package com.android.calendar;

class EmptyRunnable implements Runnable {
    final ScrollPositionRunnable owner;

    EmptyRunnable(ScrollPositionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

    }
}
