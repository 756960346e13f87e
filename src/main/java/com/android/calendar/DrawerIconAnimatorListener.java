/*
 * On each animation frame, copies the animator's animated fraction into the drawer icon drawable's
 * level, so the icon follows the animation's progress.
 */
package com.android.calendar;

import android.animation.ValueAnimator;

import com.android.calendar.utils.DrawerIconDrawable;

class DrawerIconAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final EventInfoActivity activity;
    final DrawerIconDrawable drawable;

    DrawerIconAnimatorListener(EventInfoActivity activity, DrawerIconDrawable drawable) {
        this.activity = activity;
        this.drawable = drawable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        drawable.setLevel(animation.getAnimatedFraction());
    }
}
