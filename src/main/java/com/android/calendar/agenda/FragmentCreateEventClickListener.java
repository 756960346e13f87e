/*
 * Click listener that asks the fragment's calendar controller to start creating an event at the
 * controller's current time, passing -1, 0 and null for the remaining arguments.
 */
package com.android.calendar.agenda;

import android.view.View;

import com.android.calendar.CalendarController;

class FragmentCreateEventClickListener implements View.OnClickListener {

    final AgendaFragment fragment;

    FragmentCreateEventClickListener(final AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.controller.sendEventRelatedEventWithExtraWithTitleWithCalendarId(
                this, CalendarController.CREATE_EVENT, -1, fragment.controller.getTime(),
                0, 0, 0, 0, -1, null, -1);
    }
}
