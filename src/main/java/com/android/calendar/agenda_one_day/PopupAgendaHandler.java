/*
 * Handles a message whose obj is a Time by showing a one-day agenda popup for that time, kept in
 * the adapter's popupFragment.
 */
package com.android.calendar.agenda_one_day;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

class PopupAgendaHandler extends Handler {
	
	final AgendaByDayAdapter adapter;
	
	PopupAgendaHandler(AgendaByDayAdapter adapter) {
		this.adapter=  adapter;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		
		// Any exception, including a failed cast when the context is not a FragmentActivity or obj
		// is not a Time, is caught, and the popup is simply not shown.
		try {
			FragmentManager fragManager = ((FragmentActivity) adapter.context)
					.getSupportFragmentManager();
			if (fragManager == null) {
				return;
			}
			Time time = (Time) msg.obj;
			adapter.popupFragment = new AgendaFragmentOneDay(time.toMillis(true), false,
					false, false, 0);
			adapter.popupFragment.show(fragManager, "popupAgenda");

		} catch (Exception e) {

		}
	}

}
