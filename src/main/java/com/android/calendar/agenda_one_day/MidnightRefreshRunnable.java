/*
 * Forces a list refresh, then schedules the view's midnightRunnable for the next midnight in the
 * view's time zone.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.Utils;

class MidnightRefreshRunnable implements Runnable {
	
	final AgendaListView view;
	MidnightRefreshRunnable(AgendaListView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		view.refresh(true);
        Utils.setMidnightUpdater(view.handler, view.midnightRunnable, view.timezone);
	}
	
}
