/*
 * Reloads the time zone into the day adapter, rebuilds its Time in that zone and redraws the list;
 * the runnable passes itself to Utils.getTimeZone.
 */
package com.android.calendar.agenda_one_day;

import android.text.format.Time;

import com.android.calendar.Utils;

class DayAdapterTimezoneRunnable implements Runnable {
	
	
	final AgendaByDayAdapter adapter;
	
	DayAdapterTimezoneRunnable(AgendaByDayAdapter adapter) {
		
		this.adapter = adapter;
		
	}

	@Override
    public void run() {
        
        adapter.timezone = Utils.getTimeZone(adapter.context, this);
        adapter.time = new Time(adapter.timezone);
        adapter.notifyDataSetChanged();
        
    }
}
