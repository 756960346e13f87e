package com.android.calendar.invitations.holder;

import android.view.ViewGroup;

import com.android.calendar.R;

/**
 * A filler cell that completes the last grid row of a range.
 */
public class EmptyViewHolder extends BaseViewHolder {

    public EmptyViewHolder(ViewGroup parent) {
        super(parent, R.layout.invitation_empty);
    }
}
