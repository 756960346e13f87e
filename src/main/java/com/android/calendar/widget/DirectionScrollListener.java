/*
 * Turns scroll events from a RecyclerView, an AbsListView, an observable scroll view and day
 * changes into moves of one FloatingActionButton. A downward scroll calls
 * positionBasedOnList(true) and an upward one calls it with false. The AbsListView path keeps the
 * last first visible index and top offset to infer direction, and acts only while scrollState, fed
 * by onScrollStateChanged, is not idle. yChanged tracks a header offset through headerState,
 * placing the button at its return position at zero and at a fixed dp offset once scrolling
 * starts, and forwards the offset to the event activity when one was given.
 */
package com.android.calendar.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.calendar.EventInfoActivity;
import com.android.calendar.Utils;
import com.manuelpeinado.fadingactionbar.ObservableScrollViewListenerBackup;

/**
 * this will listen for scroll changes and make sure that the fab is where it needs to be.
 * */

public class DirectionScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener, ObservableScrollViewListenerBackup {

    /**
     * Last day ID and direction seen by dayViewChange, used to report only changes of direction.
     */
    int dayIndex = 0;
    boolean dayScrolledDown = false;
    private final FloatingActionButton fab;
    Context context;
    private int lastFirstVisible;
    private int lastTop;
    private boolean initialized;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * When non-null, onScroll feeds the first child's offset to yChanged instead of running the
     * direction logic.
     */
    private ImageView imageView;
    /**
     * 0 while the button sits at its return position, 1 once it has been moved for a scrolled
     * header.
     */
    int headerState;
    private EventInfoActivity eventActivity;

    public DirectionScrollListener(Context context, FloatingActionButton fab) {
        this.fab = fab;
        this.context = context;
    }

    public DirectionScrollListener(Context context, FloatingActionButton fab, EventInfoActivity activity) {
        this.context = context;
        this.fab = fab;
        this.eventActivity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A dy of 0 counts as upward.
        if (dy > 0) {
            fab.positionBasedOnList(true);
        } else {
            fab.positionBasedOnList(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View childView = view.getChildAt(0);
        if (imageView != null) {
            if (childView == null) {
                yChanged(0);
            } else {
                // Negated top of the first child is how far that row has scrolled past the list's
                // top.
                yChanged(-childView.getTop());
            }
        } else {

            int top = childView != null ? childView.getTop() : 0;
            boolean scrollChanged = false;
            boolean scrolledDown = false;

            // Same first row: a move of 1 px or less is ignored; e.g. lastTop 0 and top -5 give a
            // delta of 5, a change, and downward because -5 < 0.
            if (lastFirstVisible == firstVisibleItem) {
                int topDelta = this.lastTop - top;
                if (Math.abs(topDelta) > 1) {
                    scrollChanged = true;
                }
                scrolledDown = top < this.lastTop;
            } else {
                // Different first row: downward only when the index grew, and always counted as a
                // change.
                if (firstVisibleItem > this.lastFirstVisible) {
                    scrollChanged = true;
                }
                scrolledDown = scrollChanged;
                scrollChanged = true;
            }
            // The first callback only records a baseline, because lastFirstVisible and lastTop
            // start at 0. A jump made by the program (no touch or fling) moves the baseline only.
            if (scrollChanged && this.initialized && scrollState != SCROLL_STATE_IDLE) {
                if (scrolledDown) {
                    fab.positionBasedOnList(true);
                } else {
                    fab.positionBasedOnList(false);
                }
            }
            this.lastFirstVisible = firstVisibleItem;
            this.lastTop = top;
            this.initialized = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Example: dayIndex 2 and not scrolled down, newDayID 3 sets dayChanged and moves the button
     * with true; 3 again changes nothing; then 1, or any 0, flips back and calls it with false.
     */
    public void dayViewChange(int newDayID) {
        boolean dayChanged = false;

        if (newDayID >= dayIndex && newDayID != 0) {
            if (!dayScrolledDown) {
                dayChanged = true;
            }
            dayScrolledDown = true;
        } else {
            dayChanged = dayScrolledDown;
            dayScrolledDown = false;
        }

        dayIndex = newDayID;

        if (dayChanged) {
            fab.positionBasedOnList(dayScrolledDown);
        }

    }

    @Override
    public void yChanged(int y) {
        // instanceof is false for null, which guards the first constructor's case.
        if (eventActivity instanceof EventInfoActivity) {
            eventActivity.setScrollAmount(y);
        }
        if (y == 0) {
            // Multiplier 0 with scrollDown false animates Y to returnPosition minus half the
            // button's height.
            fab.setPosition(0, fab.returnPosition, true, false, false);
            headerState = 0;
        } else {
            // Only the first non-zero offset after a reset moves the button, so steady scrolling
            // does not restart the animation.
            if (headerState == 0) {
                int yoff;
                // The dp offset depends on Utils.isL and the action bar height is subtracted;
                // applyPosition then mirrors it from the bottom as displayHeight - (yoff - height
                // / 2).
                if (Utils.isL()) {
                    yoff = Utils.dpToPixels(context, 172) - Utils.actionBarHeight(context);
                } else {
                    yoff = Utils.dpToPixels(context, 197) - Utils.actionBarHeight(context);
                }
                fab.setPosition(0, yoff, true, true, false);
                headerState = 1;
            }
        }
    }
}
