/*
 * Lets a drawable schedule its frames on the fragment's handler. Scheduling posts the runnable at
 * the requested time, unscheduling removes it, and invalidation requests are ignored.
 */
package com.android.calendar;

import android.graphics.drawable.Drawable;

class ImageDrawableCallback implements Drawable.Callback {
    final EventInfoFragment fragment;

    ImageDrawableCallback(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void invalidateDrawable(Drawable who) {

    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Drawable.Callback passes when as an uptime in milliseconds, which is the clock
        // postAtTime expects.
        fragment.handler.postAtTime(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        fragment.handler.removeCallbacks(what);
    }
}
