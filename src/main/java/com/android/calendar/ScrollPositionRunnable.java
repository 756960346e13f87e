/*
 * Moves the fragment's header scroller to the header height and records that height as the
 * scroller's return position. When a scroll is pending, it also posts an EmptyRunnable after 250
 * ms.
 */
package com.android.calendar;

import android.content.Context;
import android.os.Handler;

class ScrollPositionRunnable implements Runnable {
    final EventInfoFragment fragment;
    final Context context;

    ScrollPositionRunnable(EventInfoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void run() {
        // dpToPixels(context, 0) subtracts nothing, so the target is the header height itself. The
        // third argument is true only before L.
        fragment.headerScroller.setPosition(0, fragment.headerHeight - Utils.dpToPixels(context, 0), !Utils.isL(), false, false);
        fragment.headerScroller.returnPosition = fragment.headerHeight;

        if (fragment.scrollPending) {
            new Handler().postDelayed(new EmptyRunnable(this), 250);
        }
    }
}
