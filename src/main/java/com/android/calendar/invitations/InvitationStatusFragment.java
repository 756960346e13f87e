/*
 * Shows one invitation type's events in a RecyclerView grid whose span count comes from resources.
 * The events arrive through setInvitationEvents and are shown once both they and the view exist:
 * an adapter is made the first time, and later only its list is replaced. A tap launches the event
 * view through CalendarController. A swipe writes the chosen attendee status on a background
 * thread and then, on the main thread, asks the refresh listener to reload. The time zone can be
 * changed at any time and is passed to the adapter once it exists.
 */
package com.android.calendar.invitations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.Event;
import com.android.calendar.R;
import com.android.calendar.widget.AdaptiveRecyclerView;
import com.android.calendar.widget.DirectionScrollListener;
import com.android.calendar.widget.HoverCardLayout;

/**
 * One page of the invitations screen: the invitations of one own response, grouped by time range
 * in a grid. A tap opens an event, a swipe answers it (right accepts, left declines).
 */
public class InvitationStatusFragment extends Fragment implements InvitationsRecyclerAdapter.OnEventClickListener {

    private static final String ARG_TYPE = "invitation_type";
    private static final String ARG_TIME_ZONE = "time_zone";

    InvitationsRecyclerAdapter adapter;
    private AdaptiveRecyclerView list;
    private InvitationType type;
    private String timeZone;
    private HoverCardLayout.OnRefreshRequestedListener refreshListener;
    private InvitationsFragment.InvitationEvents invitationEvents;

    public static InvitationStatusFragment newInstance(InvitationType type, String timeZone) {
        InvitationStatusFragment fragment = new InvitationStatusFragment();
        Bundle args = new Bundle();
        // The type is stored by its enum name and read back with valueOf in onCreate.
        args.putString(ARG_TYPE, type.name());
        args.putString(ARG_TIME_ZONE, timeZone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = InvitationType.valueOf(getArguments().getString(ARG_TYPE));
        // A zone already set through setTimeZone before onCreate wins over the argument.
        if (timeZone == null) timeZone = getArguments().getString(ARG_TIME_ZONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        list = (AdaptiveRecyclerView) inflater.inflate(R.layout.invitation_status_page, container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        layoutManager.setSpanSizeLookup(new StatusSpanSizeLookup(this));
        list.setLayoutManager(layoutManager);
        if (getActivity() instanceof AllInOneActivity) {
            // The scroll listener with the host's fab is added only when the host is
            // AllInOneActivity.
            list.addOnScrollListener(new DirectionScrollListener(getActivity(), ((AllInOneActivity) getActivity()).fab));
        }
        // The grid gets its adapter once the events are there, so the span lookup always has one.
        adapter = null;
        // If the events came before the view they are shown now; otherwise setInvitationEvents
        // shows them later.
        showEvents();
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showEvents does nothing while there is no view.
        list = null;
    }

    private int getSpanCount() {
        return getResources().getInteger(R.integer.invitations_span_count);
    }

    public void setInvitationEvents(InvitationsFragment.InvitationEvents events) {
        invitationEvents = events;
        showEvents();
    }

    private void showEvents() {
        // Needs both the events and a view, so whichever arrives last triggers the display.
        if (invitationEvents == null || list == null) return;
        if (adapter == null) {
            adapter = new InvitationsRecyclerAdapter(invitationEvents.getInvitationList(type), type, getSpanCount(), this, timeZone);
            list.setAdapter(adapter);
        } else {
            // Later calls only swap the list, keeping the same adapter on the grid.
            adapter.setEventList(invitationEvents.getInvitationList(type));
        }
    }

    public void setOnRefreshRequestedListener(HoverCardLayout.OnRefreshRequestedListener listener) {
        refreshListener = listener;
    }

    public void setTimeZone(String timeZone) {
        // Stored even without an adapter, so an adapter made later uses it.
        this.timeZone = timeZone;
        if (adapter != null) {
            adapter.setTimeZone(timeZone);
            // Redraws all rows with the new zone.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventClicked(View view, int position, Event event) {
        // String.valueOf turns a null title into the text "null".
        CalendarController.getInstance(getActivity()).launchViewEvent(String.valueOf(event.title), event.id,
                event.startMillis, event.endMillis, event.selfAttendeeStatus, null, event.color);
    }

    @Override
    public void onQueryRangeIncreaseRequested() {
        // Forwarded with no check, so a refresh listener must be set before the adapter asks for a
        // wider range.
        refreshListener.onQueryRangeIncreaseRequested();
    }

    /**
     * Stores the answer in the own attendee row (the one with the calendar owner's email), then
     * asks for the lists to reload.
     */
    @Override
    public void onQuickTriageRequested(CardView card, int direction, final Event event) {
        // Any direction other than RIGHT declines.
        final int status = direction == HoverCardLayout.RIGHT ? Attendees.ATTENDEE_STATUS_ACCEPTED : Attendees.ATTENDEE_STATUS_DECLINED;
        final ContentResolver resolver = getActivity().getContentResolver();
        // The resolver, the listener and a main-looper handler are taken here, on the UI thread,
        // so the worker thread never touches the fragment.
        final HoverCardLayout.OnRefreshRequestedListener listener = refreshListener;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String owner = null;
                Cursor cursor = resolver.query(Events.CONTENT_URI, new String[]{Events.OWNER_ACCOUNT},
                        Events._ID + "=?", new String[]{Long.toString(event.id)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) owner = cursor.getString(0);
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put(Attendees.ATTENDEE_STATUS, status);
                // Only the attendee row of this event whose email equals the event's owner account
                // is updated.
                resolver.update(Attendees.CONTENT_URI, values, Attendees.EVENT_ID + "=? AND " + Attendees.ATTENDEE_EMAIL + "=?",
                        new String[]{Long.toString(event.id), String.valueOf(owner)});
                // The reload request is posted back to the main looper after the update has
                // finished.
                handler.post(new RefreshRequestRunnable(listener));
            }
        }).start();
    }

    /**
     * Asks the owner to reload, on the UI thread.
     */
    static class RefreshRequestRunnable implements Runnable {
        /**
         * Holds the listener captured when the swipe happened, not the fragment's current one.
         */
        final HoverCardLayout.OnRefreshRequestedListener listener;

        RefreshRequestRunnable(HoverCardLayout.OnRefreshRequestedListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onRefreshRequested();
        }
    }
}
