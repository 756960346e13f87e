/*
 * Handler that opens the create-event dialog for a message whose obj is the Time to start from,
 * shown through the support fragment manager under the tag "What".
 */
package com.android.calendar.agenda;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import com.android.calendar.event.CreateEventDialogFragment;

class CreateEventHandler extends Handler {

    final AgendaByDayAdapter adapter;

    CreateEventHandler(AgendaByDayAdapter agendaByDayAdapter) {
        adapter = agendaByDayAdapter;
    }

    @Override
    public void handleMessage(final Message msg) {
        // The adapter's context must be a FragmentActivity; any other context type fails this cast
        // with ClassCastException, as does a non-Time obj below.
        final FragmentManager fm = ((FragmentActivity)adapter.context).getSupportFragmentManager();
        final Time time = (Time)msg.obj;
        final CreateEventDialogFragment createEventDialogFragment = new CreateEventDialogFragment(time);
        createEventDialogFragment.show(fm, "What");
    }
}
