package com.android.calendar.invitations.holder;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.R;
import com.android.calendar.invitations.InvitationType;
import com.android.calendar.invitations.TimeUtils;

import java.util.Locale;

/**
 * Tells that the page's status has no more invitations up to the end of the loaded ranges.
 */
public class FreeInfoFooterViewHolder extends BaseViewHolder {

    public FreeInfoFooterViewHolder(ViewGroup parent) {
        super(parent, R.layout.invitation_free_footer);
    }

    public void bind(InvitationType type, long endMillis, String timeZone) {
        String status = itemView.getContext().getString(type.tabTitleResId).toLowerCase(Locale.getDefault());
        ((TextView) itemView).setText(itemView.getContext().getString(R.string.invitations_free_until, status,
                TimeUtils.getInstance().formatDateYear(endMillis, itemView.getContext(), timeZone)));
    }
}
