/*
 * Keeps the week view's fling flag in step with an animator. The flag is raised when the animation
 * starts and cleared when it is cancelled or ends, and the end callback also finishes the scroll
 * and redraws.
 */
package com.android.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationStateListener extends AnimatorListenerAdapter {

    final WeekView weekView;

    AnimationStateListener(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        weekView.isFlinging = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        weekView.isFlinging = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        weekView.isFlinging = false;
        weekView.finishScroll();
        weekView.invalidate();
    }
}
