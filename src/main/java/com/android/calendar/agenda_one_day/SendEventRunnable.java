package com.android.calendar.agenda_one_day;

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

		parent.adapter.controller.sendEvent(this, 32L, null, null, -1, 2);
    
	}

}
