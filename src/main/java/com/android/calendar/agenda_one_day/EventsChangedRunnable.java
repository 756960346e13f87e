/*
 * Calls the one-day agenda fragment's eventsChanged method each time it runs.
 */
package com.android.calendar.agenda_one_day;

class EventsChangedRunnable implements Runnable {
	
	final AgendaFragmentOneDay fragment;
	EventsChangedRunnable(AgendaFragmentOneDay fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.eventsChanged();
    }
	
	
}
