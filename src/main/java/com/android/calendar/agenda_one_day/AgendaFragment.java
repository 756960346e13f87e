/*
 * Shows the days of the controller's month with their events in one windowed list. onCreateView
 * builds the list and its AgendaWindowAdapter, links them both ways, and sets mOnFullMonthView on
 * the shared controller. onResume reads the controller's time, posts the Julian day, and sends the
 * list there, keeping the adapter's selected event. While the fragment is resumed, bus events
 * force a reload. onDestroyView closes the adapter, and the next onCreateView builds a new one.
 */
package com.android.calendar.agenda_one_day;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.CalendarController;
import com.android.calendar.R;
import com.android.calendar.UpdateEvent;
import com.android.calendar.Utils;
import com.halfbit.tinybus.Subscribe;
import com.halfbit.tinybus.TinyBus;

/**
 * The month's days with their events (view 4): the days of the controller's month that have
 * events, or a "no events" message, in one window of the day list.
 */
public class AgendaFragment extends Fragment {

    AgendaListView agendaListView;
    AgendaWindowAdapter agendaAdapter;
    CalendarController controller;
    String timezone;
    int julianDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agenda_one_day_list, container, false);
        controller = CalendarController.getInstance(getActivity());
        // The flag is set on the shared controller instance returned by getInstance.
        controller.mOnFullMonthView = true;
        timezone = Utils.getTimeZone(getActivity(), new FragmentTimezoneRunnable(this));
        agendaListView = (AgendaListView) view.findViewById(R.id.one_day_list);
        agendaListView.setEmptyView(view.findViewById(R.id.one_day_empty));
        agendaAdapter = new AgendaWindowAdapter(getActivity(), agendaListView, true);
        // The list keeps its own reference to the window adapter as well as having it set as its
        // adapter.
        agendaListView.windowAdapter = agendaAdapter;
        agendaListView.setAdapter(agendaAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Time time = new Time(timezone);
        time.set(controller.getTime());
        julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        // Posted to the list, so it runs after this resume finishes and the goTo below has
        // started.
        agendaListView.post(new SetJulianDayRunnable(this));
        // Passing selectedId keeps the previously selected event across resumes; false does not
        // force a reload.
        agendaListView.goTo(time, agendaAdapter.selectedId, false);
        agendaListView.onResume();
        TinyBus.from(getActivity().getApplicationContext()).register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TinyBus.from(getActivity().getApplicationContext()).unregister(this);
        agendaListView.onPause();
    }

    /** The provider's events changed (posted by the dialogs that change them). */
    @Subscribe
    public void onEvent(UpdateEvent event) {
        // Called directly from the bus delivery, forcing a reload that keeps the list position.
        agendaListView.refresh(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        agendaAdapter.close();
    }
}
