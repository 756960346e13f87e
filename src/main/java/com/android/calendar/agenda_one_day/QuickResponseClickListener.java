/*
 * On click, starts the quick-response screen for this event, passing its id in the "eventId"
 * extra. FLAG_ACTIVITY_NEW_TASK lets the adapter's context start the screen even when that context
 * is not an activity.
 */
package com.android.calendar.agenda_one_day;

import android.content.Intent;
import android.view.View;

import com.android.calendar.Event;
import com.android.calendar.alerts.QuickResponseActivity;

class QuickResponseClickListener implements View.OnClickListener {

	final Event event;
	final AgendaAdapterOneDay adapter;
	
	QuickResponseClickListener(AgendaAdapterOneDay adapter, Event event) {
		this.adapter = adapter;
		this.event = event;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(adapter.getContext(), QuickResponseActivity.class);
        intent.putExtra("eventId", event.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        adapter.getContext().startActivity(intent);
		
	}

}
