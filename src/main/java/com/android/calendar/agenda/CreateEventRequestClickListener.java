/*
 * Click listener that turns a stored start time in milliseconds into a Time in the device's
 * default zone and sends it to the list view's create-event handler as the message object.
 */
package com.android.calendar.agenda;

import android.os.Message;
import android.text.format.Time;
import android.view.View;

class CreateEventRequestClickListener implements View.OnClickListener {
    final AgendaListView listView;

    final long millis;

    CreateEventRequestClickListener(AgendaListView agendaListView, long startMillis) {
        listView = agendaListView;
        millis = startMillis;
    }

    @Override
    public void onClick(View v) {
        Message msg = new Message();
        Time t = new Time();
        t.set(millis);
        msg.obj = t;
        listView.createEventHandler.sendMessage(msg);
    }
}
