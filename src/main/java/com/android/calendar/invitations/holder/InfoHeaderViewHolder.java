package com.android.calendar.invitations.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.invitations.RangeAdapterInfo;

/**
 * The header of one time range: its title and how many events it holds.
 */
public class InfoHeaderViewHolder extends BaseViewHolder {

    public InfoHeaderViewHolder(ViewGroup parent) {
        super(parent, R.layout.invitation_info_header);
    }

    public void bind(RangeAdapterInfo info, String timeZone) {
        ((TextView) itemView.findViewById(R.id.range_title)).setText(info.getFormattedRange(itemView.getContext(), timeZone));
        ((TextView) itemView.findViewById(R.id.range_body)).setText(info.getBusyBody(itemView.getContext(), timeZone));
    }
}
