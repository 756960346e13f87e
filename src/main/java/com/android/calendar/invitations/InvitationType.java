package com.android.calendar.invitations;

import com.android.calendar.R;

/**
 * The own response an invitation page lists, with the title of its tab.
 */
public enum InvitationType {
    OPEN(R.string.invitations_tab_open),
    ACCEPTED(R.string.invitations_tab_accepted),
    TENTATIVE(R.string.invitations_tab_tentative),
    DECLINED(R.string.invitations_tab_declined);

    public final int tabTitleResId;

    InvitationType(int tabTitleResId) {
        this.tabTitleResId = tabTitleResId;
    }
}
