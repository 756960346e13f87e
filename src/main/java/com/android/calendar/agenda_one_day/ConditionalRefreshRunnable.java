/*
 * Forces a list refresh only when the view reports it needs one, then always resets the view's
 * refresh state.
 */
package com.android.calendar.agenda_one_day;

class ConditionalRefreshRunnable implements Runnable {
	
	final AgendaListView view;
	ConditionalRefreshRunnable(AgendaListView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		
		if (view.needsRefresh()) {
            view.refresh(true);
        }
        view.resetRefreshState();
	}
	
}
