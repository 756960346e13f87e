/*
 * Handler that shows the create-event dialog on the list view's activity; each message must carry
 * the starting Time as obj, and the view's context must be a FragmentActivity, or the casts throw
 * ClassCastException.
 */
package com.android.calendar.agenda;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import com.android.calendar.event.CreateEventDialogFragment;

class ListCreateEventHandler extends Handler {
    final AgendaListView listView;

    ListCreateEventHandler(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    public void handleMessage(final Message msg) {
        final FragmentManager fm = ((FragmentActivity)listView.getContext()).getSupportFragmentManager();
        final Time t = (Time)msg.obj;
        CreateEventDialogFragment createEventDialog = new CreateEventDialogFragment(t);
        createEventDialog.show(fm, "What");
    }
}
