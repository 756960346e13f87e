/*
 * Hosts the invitations screen: a ViewPager with one tab per response status, all fed from a
 * single EventsProvider query. onCreateView builds the page list, pager adapter and provider,
 * binds views, connects the pager to the tab strip and restyles the host activity's window and
 * floating button. onResume loads invitations the first time and only refreshes afterwards, and
 * subscribes to TinyBus update events that trigger a delayed refresh; onPause unsubscribes.
 * Results arrive in updateEventsList, are kept as an InvitationEvents holder and pushed to each
 * tab fragment the adapter has registered. The selected tab index travels through savedPosition
 * across saves and configuration changes.
 */
package com.android.calendar.invitations;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.calendar.AllInOneActivity;
import com.android.calendar.CalendarController;
import com.android.calendar.EventsProvider;
import com.android.calendar.R;
import com.android.calendar.UpdateEvent;
import com.android.calendar.Utils;
import com.android.calendar.utils.TrackerProvider;
import com.android.calendar.widget.FloatingActionButton;
import com.android.calendar.widget.HoverCardLayout;
import com.android.calendar.widget.SlidingTabLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.halfbit.tinybus.Subscribe;
import com.halfbit.tinybus.TinyBus;

import java.util.ArrayList;
import java.util.List;

public class InvitationsFragment extends Fragment implements EventsProvider.EventsListCallback, HoverCardLayout.OnRefreshRequestedListener {

    public static final String TAG = "InvitationsFragment";

    /**
     * One page per tab, in tab order; rebuilt in every onCreateView.
     */
    List<InvitationPage> statusList;
    private FloatingActionButton fab;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout headerLayout;
    private EventsProvider eventsProvider;
    /**
     * Kept across recreation because the instance is retained, so the first onResume loads and
     * later ones only refresh.
     */
    private boolean loaded = false;
    /**
     * Assigned in setupWindow during onCreateView, which runs before onResume and onPause read it.
     */
    private AllInOneActivity activity;

    InvitationPagerAdapter pagerAdapter;
    CalendarController calendarController;
    String timeZone;
    /**
     * Tab index applied when the pager is set up; read from the saved state in onCreate and
     * updated on configuration changes.
     */
    private int savedPosition = 0;

    /**
     * Last result from the provider, kept so getInvitationEvents can hand it out after the push in
     * updateEventsList.
     */
    InvitationsFragment.InvitationEvents invitationEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps eventsProvider, loaded and invitationEvents while its views
        // are rebuilt.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; without it the first tab
            // is shown.
            savedPosition = savedInstanceState.getInt("saved_position", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_invitations, container, false);
        // Order matters: initData creates pagerAdapter and the time zone, bindViews finds the
        // pager and tab strip, and only then can setupPager connect them.
        initData();
        bindViews(view);
        setupPager();
        setupWindow();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the same task that initData passed to Utils.getTimeZone, on every resume before
        // events are loaded or refreshed.
        resumeTask.run();

        Log.d("POS (Resumed)", "restore position: " + savedPosition);

        // A query started on an earlier resume is only refreshed; the first resume starts it with
        // the current time, stored time zone and resource batch size.
        if(loaded) refresh();
        else {
            loaded = true;
            loadEvents();
        }

        // Paired with the unregister in onPause, so update events reach the fragment only while it
        // is resumed.
        TinyBus.from(getActivity().getApplicationContext()).register(this);

        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(
                getResources().getString(R.string.invitations)
        );
        toolbar.setContentInsetsRelative((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);

        // Reports a screen view each time the fragment resumes.
        Tracker tracker = TrackerProvider.getTracker(getActivity());
        tracker.setScreenName("Invitations Fragment");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        TinyBus.from(activity.getApplicationContext()).unregister(this);
    }

    @Subscribe
    public void onEvent(final UpdateEvent event) {
        Log.e("LOG", "events changed invitations");
        // Waits one second before refreshing. The Handler is created on the delivering thread, so
        // that thread needs a Looper.
        new Handler().postDelayed(new RefreshRunnable(this), 1000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.d("POS (ConfigChanged)", "restore position: " + savedPosition);

        // Keeps the tab that is shown now.
        savedPosition = viewPager.getCurrentItem();
        viewPager.setCurrentItem(savedPosition);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        Log.d("POS", "save position: " + viewPager.getCurrentItem());
        // Written under the key that onCreate reads back.
        outState.putInt("saved_position", viewPager.getCurrentItem());

        super.onSaveInstanceState(outState);
    }

    private void initData() {
        // Insertion order fixes tab order: 0 open, 1 accepted, 2 tentative, 3 declined.
        statusList = new ArrayList(4);
        statusList.add(new InvitationPage(this, InvitationType.OPEN));
        statusList.add(new InvitationPage(this, InvitationType.ACCEPTED));
        statusList.add(new InvitationPage(this, InvitationType.TENTATIVE));
        statusList.add(new InvitationPage(this, InvitationType.DECLINED));

        pagerAdapter = new InvitationPagerAdapter(this, getChildFragmentManager());
        // A retained instance keeps the provider it loaded with, which onResume then refreshes.
        if (eventsProvider == null) eventsProvider = new EventsProvider();

        timeZone = Utils.getTimeZone(getActivity(), resumeTask);
    }

    private void bindViews(View view) {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        headerLayout.setBackgroundColor(Utils.isDarkTheme(getActivity()) ? getResources().getColor(R.color.header) : Utils.getPrimaryColor(getActivity()));

        Log.d("POS (Created)", "restore position: " + savedPosition);
        // Restores the saved tab; on a fresh start savedPosition is 0.
        viewPager.setCurrentItem(savedPosition);
    }

    /**
     * Initialized at construction, so it already exists when initData passes it to
     * Utils.getTimeZone and when onResume runs it.
     */
    private Runnable resumeTask = new TimeZoneUpdater(this);

    @Override
    public void updateEventsList(List eventList) {}

    @Override
    public void updateEventsList(InvitationsFragment.InvitationEvents events) {
        invitationEvents = events;
        for (int i = 0; i < pagerAdapter.getRegisteredFragments().size(); i ++) {
            final InvitationStatusFragment fragment = pagerAdapter.getRegisteredFragments().valueAt(i);
            fragment.setInvitationEvents(events);
        }
    }

    public InvitationsFragment.InvitationEvents getInvitationEvents() {
        return invitationEvents;
    }

    @Override
    public void onRefreshRequested() {
        refresh();
    }

    @Override
    public void onQueryRangeIncreaseRequested() {
        eventsProvider.offsetQuery(System.currentTimeMillis());
    }

    public void refresh() {
        eventsProvider.refresh();
    }

    private void loadEvents() {
        // Passes this fragment, which implements EventsProvider.EventsListCallback, together with
        // the current time, time zone and batch size.
        eventsProvider.getInvitations(
                getActivity(),
                this,
                System.currentTimeMillis(),
                timeZone,
                false,
                this,
                getResources().getInteger(
                        R.integer.invitations_batch_size
                )
        );
    }

    private void setupWindow() {
        // Casts the host, so the fragment must live inside AllInOneActivity.
        this.activity = (AllInOneActivity) getActivity();
        this.fab = this.activity.fab;
        Utils.smallActionBar(activity);
        calendarController = CalendarController.getInstance(activity);
        fab.setOnClickListener(new NewEventClickListener(this));

        fab.setVisibility(View.VISIBLE);
        fab.setPosition(1, 0, true, true, false);

        // Dark theme uses the dark background color, otherwise white.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Utils.isDarkTheme(getActivity()) ? getResources().getColor(R.color.background_dark) : Color.parseColor("#ffffff")));

        if(Utils.isDarkTheme(getActivity()))
            activity.findViewById(R.id.toolbar)
                    .setBackgroundColor(
                            getResources().getColor(R.color.header)
                    );
    }

    /**
     * Public lists with no initializer, so each stays null until assigned.
     */
    public static class InvitationEvents {
        public List openList;
        public List acceptedList;
        public List tentativeList;
        public List declinedList;

        /**
         * Maps a tab's type to its list; returns null for a type without a case or a list never
         * assigned.
         */
        public List getInvitationList(InvitationType type) {
            List list = null;
            switch (type) {
                case OPEN:
                    list = openList;
                    break;
                case ACCEPTED:
                    list = acceptedList;
                    break;
                case DECLINED:
                    list = declinedList;
                    break;
                case TENTATIVE:
                    list = tentativeList;
                    break;
            }
            return list;
        }
    }
}
