/*
 * On click, sets the controller's time to the stored value, then posts a SendEventRunnable 200 ms
 * later. That runnable sends GO_TO after the new time is already in place.
 */
package com.android.calendar.agenda_one_day;

import android.os.Handler;
import android.view.View;

class SetTimeClickListener implements View.OnClickListener {
	
	final AgendaAdapterOneDay adapter;
	final long time;
	
	SetTimeClickListener(AgendaAdapterOneDay adapter, long time) {
		this.adapter = adapter;
		this.time = time;
	}

	@Override
    public void onClick(View v) {
        adapter.controller.setTime(time);

        new Handler().postDelayed(new SendEventRunnable(this), 200);
	}

}
