/*
 * Finishes a view-switch animation between week views. Both views' animation offsets are zeroed,
 * and a go-to request for the stored range is sent only if no newer switch began in the meantime.
 */
package com.android.calendar;

import android.text.format.Time;
import android.view.animation.Animation;

class ViewSwitchListener implements Animation.AnimationListener {
    final WeekView weekView;
    private final int animationId;
    private final Time startTime;
    private final Time endTime;

    public ViewSwitchListener(WeekView weekView, Time startTime, Time endTime) {
        this.weekView = weekView;
        // Each listener takes the next value of a shared counter, and at the end only the holder
        // of the latest value sends the go-to, so overlapping animations lead to one request.
        animationId = ++WeekView.sAnimationCounter;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((WeekView) weekView.viewSwitcher.getCurrentView()).animationOffset = 0;
        ((WeekView) weekView.viewSwitcher.getNextView()).animationOffset = 0;
        if (animationId == WeekView.sAnimationCounter) {
            weekView.controller.sendEvent(this, CalendarController.GO_TO, startTime, endTime,
                    null, -1, 0, 1L, null, null, null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
