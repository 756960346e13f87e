/*
 * On click, asks a maps app to search for the event's location.
 */
package com.android.calendar.agenda_one_day;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.android.calendar.Event;

class MapsClickListener implements View.OnClickListener {

	final Event event;
	final AgendaAdapterOneDay adapter;
	
	MapsClickListener(AgendaAdapterOneDay adapter, Event event) {
		this.adapter = adapter;
		this.event = event;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent mapIntent = new Intent(Intent.ACTION_VIEW);
		// The location is URI-encoded into a geo query at 0,0, the form that searches by place
		// text rather than coordinates.
		mapIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(event.location)));

		try {
			adapter.getContext().startActivity(mapIntent);
		} 

		catch (Exception e) {
			// If starting the activity throws, for example when no app handles the intent, a short
			// toast is shown instead.
			Toast.makeText(adapter.getContext(), "Please install a Maps app to use this.",
					Toast.LENGTH_SHORT).show();
		}
	}

}
