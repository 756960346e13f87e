/*
 * Passes the fragment's current scroll view offset to the activity's setScrollAmount.
 * LayoutUpdateRunnable posts this on the header view.
 */
package com.android.calendar;

class ScrollAmountRunnable implements Runnable {
    final LayoutUpdateRunnable owner;

    ScrollAmountRunnable(LayoutUpdateRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((EventInfoActivity) owner.fragment.getActivity()).setScrollAmount(owner.fragment.scrollView.getScrollY());
    }
}
