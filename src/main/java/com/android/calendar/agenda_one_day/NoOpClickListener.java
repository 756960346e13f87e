/*
 * A click listener that ignores every click and keeps only a reference to its adapter.
 */
package com.android.calendar.agenda_one_day;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

	final AgendaByDayAdapter adapter;
	
	NoOpClickListener(AgendaByDayAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		
	}

}
