package com.android.calendar.invitations.holder;

import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;
import com.android.calendar.invitations.InvitationsRecyclerAdapter;

/**
 * The last row: its button asks for a wider range.
 */
public class FooterViewHolder extends BaseViewHolder {

    public FooterViewHolder(ViewGroup parent, final InvitationsRecyclerAdapter.OnEventClickListener listener) {
        super(parent, R.layout.invitation_footer);
        itemView.findViewById(R.id.invitation_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQueryRangeIncreaseRequested();
            }
        });
    }
}
