/*
 * When a scroll animation ends, resets the scroll anchor and sets sResetHome to true only outside
 * landscape, unless suppressReset is set. The view is re-laid out and redrawn in either case.
 */
package com.android.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScrollResetListener extends AnimatorListenerAdapter {
    final WeekView weekView;

    ScrollResetListener(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!weekView.suppressReset) {
            weekView.scrollAnchor = 0;
            WeekView.sResetHome = !WeekView.sIsLandscape;
        }

        weekView.mNeedsLayout = true;
        weekView.invalidate();
    }
}
