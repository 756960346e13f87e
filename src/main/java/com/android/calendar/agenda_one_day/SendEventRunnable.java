package com.android.calendar.agenda_one_day;

import com.android.calendar.CalendarController;

/**
 * Sends the controller event for the listener's adapter, passing this runnable as the sender.
 */
class SendEventRunnable implements Runnable {

	final SetTimeClickListener parent;
	
	SendEventRunnable(SetTimeClickListener p) {
		this.parent = p;
	}
	
	@Override
	public void run() {

		parent.adapter.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1, 2);
    
	}

}
