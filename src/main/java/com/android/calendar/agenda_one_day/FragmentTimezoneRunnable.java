/*
 * Reloads the time zone into the agenda fragment and switches its adapter to that zone; the
 * runnable passes itself to Utils.getTimeZone.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.Utils;

class FragmentTimezoneRunnable implements Runnable {

	final AgendaFragment fragment;
	FragmentTimezoneRunnable(AgendaFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.timezone = Utils.getTimeZone(fragment.getActivity(), this);
        fragment.agendaAdapter.switchTimezone(fragment.timezone);
	}

}
