/*
 * Asks the owner's calendar controller for a CREATE_EVENT action at the controller's current time
 * when the bound view is clicked, with fixed values for the other fields.
 */
package com.android.calendar.invitations;

import android.view.View;

import com.android.calendar.CalendarController;

class NewEventClickListener implements View.OnClickListener {

    final InvitationsFragment fragment;

    NewEventClickListener(InvitationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.calendarController.sendEventRelatedEventWithExtraWithTitleWithCalendarId(this,
                CalendarController.CREATE_EVENT, -1L,
                fragment.calendarController.getTime(), 0L, 0, 0, 0L, -1L, null, -1L);
    }
}
