/*
 * When run, asks the fragment to refresh its image within its current root view.
 */
package com.android.calendar;

class RefreshImageRunnable implements Runnable {
    final EventInfoFragment fragment;

    RefreshImageRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshImage(fragment.rootView);
    }
}
