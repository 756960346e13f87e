/*
 * Starts the image animation on the host activity, and does nothing once the fragment has no
 * activity. The cast requires the host to be an EventInfoActivity.
 */
package com.android.calendar;

class StartImageAnimationRunnable implements Runnable {
    final EventInfoFragment fragment;

    StartImageAnimationRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() != null) {
            ((EventInfoActivity) fragment.getActivity()).startImageAnimation();
        }
    }
}
