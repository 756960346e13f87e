/*
 * Re-reads the calendar time zone for the activity, stores it on the fragment, and pushes it to
 * each registered status page.
 */
package com.android.calendar.invitations;

import com.android.calendar.Utils;

class TimeZoneUpdater implements Runnable {

    final InvitationsFragment fragment;

    TimeZoneUpdater(InvitationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.timeZone = Utils.getTimeZone(fragment.getActivity(), this);
        fragment.pagerAdapter.updateTimeZones(fragment.timeZone);
    }
}
