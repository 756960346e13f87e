/*
 * Asks the adapter's controller to send a GO_TO event with null start and end times, an id of -1
 * and 2 as the last argument.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.CalendarController;

class SendEventRunnable implements Runnable {

	final SetTimeClickListener listener;
	
	SendEventRunnable(SetTimeClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {

		listener.adapter.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1, 2);
    
	}

}
