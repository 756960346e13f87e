package com.android.calendar.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.android.calendar.Event;
import com.android.calendar.invitations.InvitationsRecyclerAdapter;

/**
 * Holds an invitation card that follows a sideways drag. Let go past a third of the width, the
 * swipe asks for a quick answer in its direction; the card then slides back.
 */
public class HoverCardLayout extends FrameLayout {

    public static final int LEFT = -1;
    public static final int RIGHT = 1;

    /**
     * Told when the lists should reload or cover a wider range.
     */
    public interface OnRefreshRequestedListener {
        void onRefreshRequested();

        void onQueryRangeIncreaseRequested();
    }

    private final int touchSlop;
    private InvitationsRecyclerAdapter.OnEventClickListener listener;
    private Event event;
    private float downX;
    private boolean swiping;

    public HoverCardLayout(Context context) {
        this(context, null);
    }

    public HoverCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnQuickTriageListener(InvitationsRecyclerAdapter.OnEventClickListener listener, Event event) {
        this.listener = listener;
        this.event = event;
    }

    /**
     * Keeps a surrounding pager from taking the sideways drag.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return listener != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null
                && Math.abs(ev.getX() - downX) > touchSlop) {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View card = getChildAt(0);
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return listener != null;
            case MotionEvent.ACTION_MOVE:
                swiping = swiping || Math.abs(dx) > touchSlop;
                card.setTranslationX(dx);
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping && Math.abs(dx) > getWidth() / 3f) {
                    listener.onQuickTriageRequested((CardView) card, dx > 0 ? RIGHT : LEFT, event);
                }
                // fall through: the card returns to its place
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                card.animate().translationX(0).start();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
