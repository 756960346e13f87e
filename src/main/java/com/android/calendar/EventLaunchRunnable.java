/*
 * Opens the selected event's details through the controller, passing its title, id, times, the
 * extras and a material color derived from its color, then shows the card and hides it again after
 * one second.
 */
package com.android.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;

import com.android.calendar.utils.MaterialColorProvider;

class EventLaunchRunnable implements Runnable{

    final WeekView weekView;
    final Bundle extras;
    final CardView card;
    EventLaunchRunnable(WeekView weekView, Bundle extras, CardView card) {
        this.weekView = weekView;
        this.extras = extras;
        this.card = card;
    }
    @Override
    public void run() {
        weekView.controller.launchViewEvent(weekView.selectedEvent.title.toString(), weekView.selectedEvent.id, weekView.selectedEvent.startMillis, weekView.selectedEvent.endMillis, 0, extras, MaterialColorProvider.getMaterialColor(weekView.selectedEvent.color));
        card.setVisibility(View.VISIBLE);
        // A Handler built with no arguments binds to the calling thread's looper, so run must
        // execute on a looper thread.
        new Handler().postDelayed(new CardHideRunnable(this), 1000);
    }
}
