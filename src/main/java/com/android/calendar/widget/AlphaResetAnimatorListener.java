package com.android.calendar.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The revealed view waits hidden until its reveal starts, then becomes visible.
 */
class AlphaResetAnimatorListener extends AnimatorListenerAdapter {
    final CircularReveal transition;
    final View view;

    AlphaResetAnimatorListener(CircularReveal transition, View view) {
        this.transition = transition;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setAlpha(1f);
    }
}
