/*
 * Handles a message whose obj is a Time by showing a new one-day agenda fragment for that time as
 * a popup, kept in the fragment's popupFragment. Nothing is shown when the fragment manager is
 * null.
 */
package com.android.calendar.agenda_one_day;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.format.Time;

class OneDayPopupHandler extends Handler {

	final AgendaFragmentOneDay fragment;
	OneDayPopupHandler(AgendaFragmentOneDay fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
		if (fm == null) {
			return;
		}
		Time time = (Time) msg.obj;
		fragment.popupFragment = new AgendaFragmentOneDay(time.toMillis(true), false, false, false, 0);
		fragment.popupFragment.show(fm, "popupAgenda");
	
	}
	
}
