/*
 * Steps a vertical fling one frame at a time. Each run reads the scroller's position, feeds the
 * edge glows, clamps, updates the view and reposts itself until the fling stops or the view is
 * paused.
 */
package com.android.calendar;

class FlingScrollRunnable implements Runnable {
    final WeekView weekView;

    FlingScrollRunnable(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        // The fling ends when the flag was cleared elsewhere or the scroller reports it is done,
        // and then the scroll is finalized without a repost.
        weekView.isFlinging = weekView.isFlinging && weekView.scroller.computeScrollOffset();
        if (!weekView.isFlinging || weekView.mPaused) {
            weekView.finishScroll();
            weekView.invalidate();
            return;
        }

        // Move to the scroller's current fling position
        weekView.scrollY = weekView.scroller.getCurrY();
        // Only the first frame past an edge hands the stored velocity to that edge's glow; while
        // the absorb is still pending, the velocity is refreshed each frame for that later use.
        if (weekView.edgeAbsorbPending) {
            if (weekView.scrollY < 0) {
                weekView.topEdgeEffect.onAbsorb((int) weekView.velocity);
                weekView.edgeAbsorbPending = false;
            } else if (weekView.scrollY > weekView.maxScrollY) {
                weekView.bottomEdgeEffect.onAbsorb((int) weekView.velocity);
                weekView.edgeAbsorbPending = false;
            }
            weekView.velocity = weekView.scroller.getCurrVelocity();
        }
        // Clamp to the scroll range when the scroll started at an edge
        if (weekView.scrollStartY == 0 || weekView.scrollStartY == weekView.maxScrollY) {
            if (weekView.scrollY < 0) {
                weekView.scrollY = 0;
            } else if (weekView.scrollY > weekView.maxScrollY) {
                weekView.scrollY = weekView.maxScrollY;
            }
        }
        weekView.updateScrollPosition();

        weekView.mHandler.post(this);
        weekView.invalidate();
    }
}
