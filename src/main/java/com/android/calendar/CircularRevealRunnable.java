/*
 * Plays a circular reveal on the activity's layout_button view and then makes that view visible.
 * Any exception thrown along the way is caught and dropped, so the run ends without effect.
 */
package com.android.calendar;

import android.view.View;

import com.android.calendar.utils.MaterialInterpolator;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

class CircularRevealRunnable implements Runnable {
    final EventInfoActivity activity;

    CircularRevealRunnable(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            View v = activity.findViewById(R.id.layout_button);
            // The centre x is left plus right minus 52dp and the centre y is top plus bottom. The
            // radius grows from 0 to the larger side plus 52dp; for example, a 100x40 view ends at
            // 100px plus 52dp.
            SupportAnimator va = ViewAnimationUtils.createCircularReveal(v, (v.getLeft() + v.getRight()) - Utils.dpToPixels(activity, 52), v.getTop() + v.getBottom(), 0, Math.max(v.getWidth(), v.getHeight()) + Utils.dpToPixels(activity, 52));
            va.setInterpolator(new MaterialInterpolator());
            va.setDuration(500);
            va.start();
            // The view is made visible right after start(), so it shows while the reveal runs.
            activity.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }
}
