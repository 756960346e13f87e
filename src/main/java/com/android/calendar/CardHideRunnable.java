/*
 * Hides the card held by the given launch runnable; INVISIBLE keeps the card's space in the
 * layout, unlike GONE.
 */
package com.android.calendar;

import android.view.View;

class CardHideRunnable implements Runnable {
    final EventLaunchRunnable launchRunnable;

    CardHideRunnable(EventLaunchRunnable launchRunnable) {
        this.launchRunnable = launchRunnable;
    }

    @Override
    public void run() {
        launchRunnable.card.setVisibility(View.INVISIBLE);
    }
}
