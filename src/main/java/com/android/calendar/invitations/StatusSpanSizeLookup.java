/*
 * Tells the grid layout how many spans each position takes by asking the status fragment's
 * adapter, read anew at each call.
 */
package com.android.calendar.invitations;

import android.support.v7.widget.GridLayoutManager;

class StatusSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final InvitationStatusFragment fragment;

    StatusSpanSizeLookup(InvitationStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        return fragment.adapter.getSpanSize(position);
    }
}
