package com.android.calendar.widget;

import android.view.ViewTreeObserver;

/**
 * Keeps the recycler's content within its maximum width, centred, by padding both sides.
 */
class CenteringLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdaptiveRecyclerView view;

    CenteringLayoutListener(AdaptiveRecyclerView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        float max = view.getMaxContentWidth();
        int side = max > 0 && view.getWidth() > max ? (int) ((view.getWidth() - max) / 2) : 0;
        if (view.getPaddingLeft() != side || view.getPaddingRight() != side) {
            view.setPadding(side, view.getPaddingTop(), side, view.getPaddingBottom());
        }
    }
}
