package com.android.calendar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.android.calendar.invitations.InvitationsFragment;

import java.util.List;

/**
 * Loads events from the calendar provider off the UI thread and hands them to a callback on the
 * UI thread: the invitations, sorted into time ranges, and the events of given days.
 */
public class EventsProvider {

    /** Receives what a load found. */
    public interface EventsListCallback {
        void updateEventsList(InvitationsFragment.InvitationEvents invitationEvents);

        /** One list of events per requested day. */
        void updateEventsList(List eventLists);
    }

    // --- invitations (owned by the invitations work, issue 12) ---

    public void getInvitations(FragmentActivity activity, Object owner, long baseMillis,
            String timeZone, boolean hideDeclined, EventsListCallback callback, int batchSize) {
    }

    public void offsetQuery(long millis) {
    }

    public void refresh() {
    }

    // --- days (owned by the one-day agenda work, issue 11) ---

    /** Loads the events of numDays days from startJulianDay; one ArrayList<Event> per day. */
    public void getEvents(Context context, int startJulianDay, int numDays,
            EventsListCallback callback) {
    }
}
