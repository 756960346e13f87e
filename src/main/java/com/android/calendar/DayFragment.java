/*
 * Shows one or more days in a ViewSwitcher whose two WeekView pages come from a factory. The pages
 * share the activity's controller, one EventLoader and the event card. The day count comes from
 * the arguments set by newInstance. The first page starts at the controller's shown time. onResume
 * unpauses and refreshes it and subscribes to UpdateEvent on the application's TinyBus, and
 * onPause unsubscribes and pauses both pages.
 */
package com.android.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.halfbit.tinybus.Subscribe;
import com.halfbit.tinybus.TinyBus;

/**
 * The day view (one day, view type 2) and the week view (seven days, view type 3): a
 * ViewSwitcher holding two week views that take turns when the user moves to other days.
 */
public class DayFragment extends Fragment {
    private static final String KEY_NUM_DAYS = "num_days";

    private ViewSwitcher viewSwitcher;

    public static DayFragment newInstance(int numDays) {
        DayFragment fragment = new DayFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_NUM_DAYS, numDays);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.day_fragment, container, false);
        // Example: newInstance(1) gives a one-day page and newInstance(5) gives five days. Missing
        // arguments or a missing key give 7.
        final int numDays = getArguments() != null ? getArguments().getInt(KEY_NUM_DAYS, 7) : 7;
        final CalendarController controller = CalendarController.getInstance(getActivity());
        final EventLoader loader = new EventLoader(getActivity());
        final CardView card = view.findViewById(R.id.week_event_card);
        viewSwitcher = view.findViewById(R.id.week_switcher);
        // setFactory calls the factory at once for both children, so getCurrentView returns a
        // WeekView right after this line.
        viewSwitcher.setFactory(() -> new WeekView(getActivity(), controller, viewSwitcher,
                loader, numDays, card));
        Time time = new Time();
        time.set(controller.getTime());
        ((WeekView) viewSwitcher.getCurrentView()).setSelected(time);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        WeekView view = (WeekView) viewSwitcher.getCurrentView();
        view.mPaused = false;
        view.refresh();
        // The bus is taken from the application context, so the unregister in onPause finds the
        // same bus instance.
        TinyBus.from(getActivity().getApplicationContext()).register(this);
    }

    /** The provider's events changed (posted by the dialogs that change them). */
    @Subscribe
    public void onEvent(UpdateEvent event) {
        ((WeekView) viewSwitcher.getCurrentView()).refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        TinyBus.from(getActivity().getApplicationContext()).unregister(this);
        ((WeekView) viewSwitcher.getCurrentView()).mPaused = true;
        ((WeekView) viewSwitcher.getNextView()).mPaused = true;
    }
}
