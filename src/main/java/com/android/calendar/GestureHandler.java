/*
 * Routes gesture detector callbacks to the week view's handlers for taps, long presses, downs,
 * scrolls and flings. When the view is limited to horizontal scrolling, mostly vertical gestures
 * are refused, and the vertical part of the remaining ones is zeroed so only sideways movement
 * reaches the view.
 */
package com.android.calendar;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    final WeekView weekView;

    GestureHandler(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        if (WeekView.DEBUG)
            Log.e(WeekView.TAG, "GestureDetector.onSingleTapUp");
        weekView.handleSingleTapUp(ev);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        if (WeekView.DEBUG)
            Log.e(WeekView.TAG, "GestureDetector.onLongPress");
        weekView.handleLongPress(ev);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (WeekView.DEBUG)
            Log.e(WeekView.TAG, "GestureDetector.onScroll");

        // Scroll state is cleared on every scroll callback before the direction check, so even a
        // refused drag resets it.
        weekView.clearScrollState();
        if (weekView.mHorizontalScrollOnly) {
            // A refused drag returns false but still redraws; distances (3, 10) are refused, while
            // (10, 3) go on as (10, 0).
            if (Math.abs(distanceX) < Math.abs(distanceY)) {
                weekView.invalidate();
                return false;
            }
            distanceY = 0;
        }

        weekView.handleScroll(e1, e2, distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (WeekView.DEBUG)
            Log.e(WeekView.TAG, "GestureDetector.onFling");
        if (weekView.mHorizontalScrollOnly) {
            // Flings follow the same rule but are refused without a redraw.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }
            velocityY = 0;
        }
        weekView.fling(e1, e2, velocityX, velocityY);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        if (WeekView.DEBUG)
            Log.e(WeekView.TAG, "GestureDetector.onDown");
        weekView.handleDown(ev);
        return true;
    }


}
