/*
 * Quintic ease-out for week view flings: progress t becomes 1 + (t - 1)^5, so t = 0.5 already
 * gives 0.96875.
 */
package com.android.calendar;

import android.view.animation.Interpolator;

class EaseOutInterpolator implements Interpolator {
    final WeekView weekView;

    public EaseOutInterpolator(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        float result = t * t * t * t * t + 1.0f;
        // When the unfinished share times the fling distance drops below 1, the interpolation is
        // ended early.
        if ((1.0f - result) * weekView.flingDistance < 1.0f) {
            weekView.finishInterpolation();
        }
        return result;
    }

}
