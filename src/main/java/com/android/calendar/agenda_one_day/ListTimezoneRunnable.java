/*
 * Reloads the time zone into the list view and switches its Time to that zone, passing itself to
 * Utils.getTimeZone.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.Utils;

class ListTimezoneRunnable implements Runnable {

	final AgendaListView view;
	ListTimezoneRunnable(AgendaListView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		
		view.timezone = Utils.getTimeZone(view.context, this);
        view.time.switchTimezone(view.timezone);
	}

}
