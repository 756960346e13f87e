/*
 * Reloads the time zone into the one-day fragment and switches its mTime to that zone; the
 * runnable passes itself to Utils.getTimeZone.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.Utils;

class OneDayTimezoneRunnable implements Runnable {
	
	final AgendaFragmentOneDay fragment;
	OneDayTimezoneRunnable(AgendaFragmentOneDay fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		
		fragment.timezone = Utils.getTimeZone(fragment.getActivity(), this);
		
        fragment.mTime.switchTimezone(fragment.timezone);
	}

}
