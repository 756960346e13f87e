/*
 * Opens the view screen for one event through the list view's controller. It passes the event's
 * title, id, start and end times, an attendee status of none, the stored extras, and a material
 * color derived from the event color.
 */
package com.android.calendar.agenda_one_day;

import android.os.Bundle;
import android.provider.CalendarContract.Attendees;

import com.android.calendar.Event;
import com.android.calendar.utils.MaterialColorProvider;

class LaunchEventRunnable implements Runnable {

	final AgendaListView view;
	final Event event;
	final Bundle extras;
	
	LaunchEventRunnable(AgendaListView view, Event event, Bundle extras) {
		this.view = view;
		this.event = event;
		this.extras = extras;
	}
	
	@Override
	public void run() {
		
		view.controller.launchViewEvent(event.title.toString(), event.id,
                event.startMillis, event.endMillis, Attendees.ATTENDEE_STATUS_NONE, this.extras,
                MaterialColorProvider.getMaterialColor(event.color));
	}

}
