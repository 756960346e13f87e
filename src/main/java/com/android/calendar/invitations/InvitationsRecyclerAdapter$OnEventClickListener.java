package com.android.calendar.invitations;

import android.support.v7.widget.CardView;
import android.view.View;

import com.android.calendar.Event;

/**
 * Callbacks from invitation cards and from the footer that asks for more range.
 */
public interface InvitationsRecyclerAdapter$OnEventClickListener {
    public void onEventClicked(View view, int position, Event event);
    public void onQueryRangeIncreaseRequested();
    public void onQuickTriageRequested(CardView card, int direction, Event event);
}
