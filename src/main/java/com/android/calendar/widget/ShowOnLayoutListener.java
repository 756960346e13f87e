package com.android.calendar.widget;

import android.view.ViewTreeObserver;

/**
 * Applies a position that was asked for before the button was laid out, once, on its first
 * layout.
 */
class ShowOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FloatingActionButton fab;
    final double multiplier;
    final int marginTop;
    final boolean isForList;
    final boolean scrollDown;
    final boolean isForDetails;

    ShowOnLayoutListener(FloatingActionButton fab, double multiplier, int marginTop,
            boolean isForList, boolean scrollDown, boolean isForDetails) {
        this.fab = fab;
        this.multiplier = multiplier;
        this.marginTop = marginTop;
        this.isForList = isForList;
        this.scrollDown = scrollDown;
        this.isForDetails = isForDetails;
    }

    @Override
    public void onGlobalLayout() {
        fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        fab.applyPosition(multiplier, marginTop, isForList, scrollDown, isForDetails);
    }
}
