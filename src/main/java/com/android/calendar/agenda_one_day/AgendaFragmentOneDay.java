/*
 * Shows one day's events, either as a popup dialog or as a page of the day pager. The day travels
 * in the arguments under KEY_TIME, so a recreated fragment still knows it. onCreateView formats
 * the title, and whether the parent fragment is a NewViewPagerFragment decides what a tap on the
 * title does and whether Close is shown. Every resume posts eventsChanged, which asks
 * EventsProvider for that one day and hands the result to EventsListUpdateCallback.
 */
package com.android.calendar.agenda_one_day;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.EventsProvider;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.month_no_text.NewViewPagerFragment;

/**
 * The events of one day, shown as a popup or as a page of the day pager. Alone, a tap on the
 * date opens the pager at this day; in the pager it opens the day alone, and Close closes the
 * pager.
 */
public class AgendaFragmentOneDay extends DialogFragment {
    private static final String KEY_TIME = "time";

    AgendaListView mAgendaListView;
    AgendaAdapterOneDay adapter;
    AgendaFragmentOneDay popupFragment;
    Time mTime;
    String timezone;

    /**
     * Used when the framework recreates the fragment; without arguments, mTime falls back to the
     * current time.
     */
    public AgendaFragmentOneDay() {
    }

    /**
     * The day of timeMillis. The flags and the number are the callers' form: every caller
     * passes false and 0, and the fragment has no other mode.
     */
    public AgendaFragmentOneDay(long timeMillis, boolean unusedA, boolean unusedB,
            boolean unusedC, int unusedIndex) {
        Bundle args = new Bundle();
        args.putLong(KEY_TIME, timeMillis);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        timezone = Utils.getTimeZone(getActivity(), new OneDayTimezoneRunnable(this));
        mTime = new Time(timezone);
        // With no arguments this shows today.
        mTime.set(getArguments() != null ? getArguments().getLong(KEY_TIME)
                : System.currentTimeMillis());
        View view = inflater.inflate(R.layout.agenda_one_day_popup, container, false);
        mAgendaListView = (AgendaListView) view.findViewById(R.id.one_day_list);
        mAgendaListView.setEmptyView(view.findViewById(R.id.one_day_empty));
        final long millis = mTime.toMillis(true);
        TextView title = (TextView) view.findViewById(R.id.one_day_title);
        title.setText(Utils.formatDateRange(getActivity(), millis, millis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        // Decided once, when the view is made; it stays fixed for the life of that view.
        final boolean inPager = getParentFragment() instanceof NewViewPagerFragment;
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inPager) {
                    OneDayPopupHandler popupHandler = new OneDayPopupHandler(
                            AgendaFragmentOneDay.this);
                    // A copy of mTime goes into the message, so the handler works on a snapshot of
                    // the day.
                    popupHandler.sendMessage(Message.obtain(popupHandler, 0, new Time(mTime)));
                } else {
                    // The pager is shown first, and then this popup is dismissed; the state-loss
                    // variant also works after the state has been saved.
                    NewViewPagerFragment.newInstance(millis).show(
                            getActivity().getSupportFragmentManager(), "dayPager");
                    dismissAllowingStateLoss();
                }
            }
        });
        View dismiss = view.findViewById(R.id.one_day_dismiss);
        // Close appears only inside the pager.
        dismiss.setVisibility(inPager ? View.VISIBLE : View.GONE);
        dismiss.setOnClickListener(new DismissClickListener(this));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the list, so the load starts after the list has been attached.
        mAgendaListView.post(new EventsChangedRunnable(this));
    }

    /** Reloads the day's events into the list. */
    void eventsChanged() {
        // The posted runnable can run after the fragment is detached, when there is no activity to
        // load with.
        if (getActivity() == null) {
            return;
        }
        // The count of 1 limits the query to this single Julian day, whose result goes to the
        // callback together with the day it asked for.
        int julianDay = Time.getJulianDay(mTime.toMillis(true), mTime.gmtoff);
        new EventsProvider().getEvents(getActivity(), julianDay, 1,
                new EventsListUpdateCallback(this, julianDay));
    }
}
