/*
 * Pairs an invitation type with its owner and builds that type's status fragment in the owner's
 * current time zone.
 */
package com.android.calendar.invitations;

class InvitationPage {

    final InvitationsFragment fragment;

    InvitationType type;

    public InvitationPage(InvitationsFragment fragment, InvitationType type) {
        this.fragment = fragment;
        this.type = type;
    }

    public InvitationStatusFragment createFragment() {
        return InvitationStatusFragment.newInstance(type, fragment.timeZone);
    }
}
