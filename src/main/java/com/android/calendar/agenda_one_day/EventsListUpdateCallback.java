/*
 * Receives loaded event lists for one Julian day and shows the first list in the one-day agenda
 * fragment.
 */
package com.android.calendar.agenda_one_day;

import com.android.calendar.EventsProvider;
import com.android.calendar.invitations.InvitationsFragment;

import java.util.ArrayList;
import java.util.List;

class EventsListUpdateCallback implements EventsProvider.EventsListCallback {

	final AgendaFragmentOneDay fragment;
	final int julianDay;
	
	EventsListUpdateCallback(AgendaFragmentOneDay fragment, int julianDay) {
		this.fragment = fragment;
		this.julianDay = julianDay;
	}
	
	/**
	 * The invitation variant of the callback is ignored here.
	 */
	@Override
	public void updateEventsList(InvitationsFragment.InvitationEvents invitationEvents) {

	}

	@Override
	public void updateEventsList(List eventLists) {

		// The update is skipped when the fragment has no activity, since the new adapter needs it
		// as context.
		if (fragment.getActivity() != null) {

			// A new adapter is built on every update, and the first element of eventLists must be
			// an ArrayList.
			fragment.adapter = new AgendaAdapterOneDay(fragment.getActivity(),
					(ArrayList) eventLists.get(0), julianDay);
			fragment.mAgendaListView.setAdapter(fragment.adapter);
			// An empty list shows the no-data state for this day instead of the list.
			if (((List) eventLists.get(0)).size() > 0) {
				fragment.mAgendaListView.setData("");
			} else {
				fragment.mAgendaListView.setNoData(julianDay, "left");
			}

		}
	}

}
