/*
 * Shows the loading view at full opacity and records when loading started. It does this only when
 * the fade animator is not running and the scroll view is still fully transparent.
 */
package com.android.calendar;

class ShowOverlayRunnable implements Runnable {
    final EventInfoFragment fragment;

    ShowOverlayRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.fadeAnimator.isRunning() && fragment.scrollView.getAlpha() == 0.0f) {
            fragment.loadingStartTime = System.currentTimeMillis();
            fragment.loadingView.setAlpha(1.0f);
        }
    }
}
