/*
 * Resumes the host activity's postponed enter transition, but only while the fragment is added and
 * still has an activity. The host must be an EventInfoActivity.
 */
package com.android.calendar;

class StartPostponedTransitionRunnable implements Runnable {
    final EventInfoFragment fragment;

    StartPostponedTransitionRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            ((EventInfoActivity)fragment.getActivity()).startPostponedEnterTransition();
        }
    }
}
