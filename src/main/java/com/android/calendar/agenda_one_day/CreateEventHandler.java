/*
 * Handles a message whose obj is a Time by opening the event-creation dialog for that time in the
 * adapter's activity. The adapter's context must be a FragmentActivity and obj must be a Time, or
 * the casts throw.
 */
package com.android.calendar.agenda_one_day;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

import com.android.calendar.event.CreateEventDialogFragment;

class CreateEventHandler extends Handler {

	final AgendaByDayAdapter adapter;
	CreateEventHandler(AgendaByDayAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		FragmentManager fragManager = ((FragmentActivity) adapter.context).getSupportFragmentManager();
		Time time = (Time) msg.obj;
		CreateEventDialogFragment createEventDialog = new CreateEventDialogFragment(time);
	
		createEventDialog.show(fragManager, "What");
	}

}
