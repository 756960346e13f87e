/*
 * Holds a reference to an agenda adapter and does nothing when run, serving as an empty task.
 */
package com.android.calendar.agenda_one_day;

class AdapterNoOpRunnable implements Runnable {

	final AgendaAdapterOneDay adapter;
	
	AdapterNoOpRunnable(AgendaAdapterOneDay adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void run() {

	}

}
