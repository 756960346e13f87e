/*
 * Hosts the agenda list and connects it to the activity's floating button and the app bus, but
 * only while the fragment is resumed. onAttach sets up the activity, controller and time zone, and
 * onCreateView finds the list. Each onResume reads the controller's time into julianDay and posts
 * title, scroll and entrance work to the handler. onPause undoes the bus registration and stops
 * the list's timed updates. Bus events become handler posts, so a reload runs later from the
 * handler's queue and not inside the bus delivery.
 */
package com.android.calendar.agenda;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.R;
import com.android.calendar.UpdateEvent;
import com.android.calendar.Utils;
import com.halfbit.tinybus.Subscribe;
import com.halfbit.tinybus.TinyBus;

/**
 * The agenda view: the events of the days around the controller's day, grouped by day. The
 * toolbar shows the day, the list grows in on the first start, and the FAB creates an event.
 */
public class AgendaFragment extends Fragment {

    Activity activity;
    CalendarController controller;
    AgendaListView agendaListView;
    /**
     * Starts true, so a resume posts the FAB entrance for as long as the flag stays set.
     */
    boolean entranceAnimationPending = true;
    int julianDay;
    String query;
    String timeZone;
    Time time;
    final StringBuilder stringBuilder = new StringBuilder(50);
    private final Handler handler = new Handler();

    public AgendaFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        controller = CalendarController.getInstance(activity);
        // The runnable goes to Utils.getTimeZone along with this fragment, and time is built in
        // the zone returned now.
        timeZone = Utils.getTimeZone(activity, new AgendaFragmentTimezoneRunnable(this));
        time = new Time(timeZone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.agenda_fragment, container, false);
        agendaListView = (AgendaListView) view.findViewById(R.id.agenda_list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so UpdateEvents reach this fragment only between
        // resume and pause.
        TinyBus.from(activity.getApplicationContext()).register(this);
        // The FAB is wired only when the host is AllInOneActivity and has a non-null fab; other
        // hosts get no create button.
        if (activity instanceof AllInOneActivity && ((AllInOneActivity) activity).fab != null) {
            ((AllInOneActivity) activity).fab.setOnClickListener(
                    new FragmentCreateEventClickListener(this));
            // The FAB steps aside while the list scrolls down and comes back on scrolling up.
            ((AllInOneActivity) activity).fab.listenTo(agendaListView);
        }
        if (entranceAnimationPending) {
            handler.post(new FabEntranceRunnable(this));
        }
        time.set(controller.getTime());
        // Passing gmtoff makes this the local day number, so a time of 23:30 local counts as that
        // local day even when UTC has already moved on.
        julianDay = Time.getJulianDay(time.toMillis(false), time.gmtoff);
        // Both runnables run after onResume returns, in post order, so they see the julianDay set
        // above.
        handler.post(new UpdateTitleRunnable(this));
        handler.post(new GoToDayRunnable(this));
        agendaListView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        TinyBus.from(activity.getApplicationContext()).unregister(this);
        agendaListView.onPause();
    }

    /** The provider's events changed (posted by the dialogs that change them). */
    @Subscribe
    public void onEvent(UpdateEvent event) {
        handler.post(new EventsChangedRunnable(this));
    }

    void eventsChanged() {
        // Skipped when no list view was created; refresh(true) forces a reload that keeps the
        // scroll position.
        if (agendaListView != null) agendaListView.refresh(true);
    }
}
