/*
 * Builds the main screen and swaps the fragment in R.id.main_pane whenever the per-activity
 * CalendarController announces a GO_TO with a new view type. onCreate wires up the toolbar, the
 * FAB and the drawer entries, and registers the activity as a handler. It then applies a start
 * time taken from a /time/ intent path and sends a GO_TO carrying the saved start view, which
 * handleEvent turns into the first fragment. It also starts the licence check and a background
 * forecast fetch for the drawer. onDestroy undoes the registration and removes this activity's
 * controller from the shared map.
 */
package com.android.calendar;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendar.invitations.InvitationsFragment;
import com.android.calendar.widget.FloatingActionButton;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * The main screen: toolbar, the shown view in R.id.main_pane, the FAB and the drawer. It shows
 * what the controller is told to go to: 1 agenda, 2 day, 3 week, 4 the one-day agenda, 6
 * invitations; view 0 keeps the shown view.
 */
public class AllInOneActivity extends FragmentActivity implements CalendarController.EventHandler {
    // No key is made for the licence check; the check still runs and the stand-in refuses.
    private static final String LICENSE_PUBLIC_KEY = "PLACEHOLDER_PUBLIC_KEY";

    public CalendarController controller;
    public DrawerLayout drawerLayout;
    public FloatingActionButton fab;

    private LicenseChecker licenseChecker;
    private int currentView;
    /**
     * Opens the create flow at the controller's shown time. The same millis serve as start and
     * end, the event id is -1, and the selected time is -1, so the request carries no selected
     * time.
     */
    private final View.OnClickListener newEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long time = controller.getTime();
            controller.sendEventRelatedEvent(this, CalendarController.CREATE_EVENT, -1L, time,
                    time, 0, 0, -1L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_in_one);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The theme's colours: the primary colour on the toolbar, the secondary on the FAB.
        fab.setColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("secondaryColor",
                getResources().getColor(R.color.material_cyan_dark)));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Utils.isDarkTheme(this)
                ? getResources().getColor(R.color.header) : Utils.getPrimaryColor(this));
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.drawer_invitations).setOnClickListener(new DrawerClickListener(this));
        findViewById(R.id.drawer_month).setOnClickListener(new DrawerCloseClickListener(this));
        findViewById(R.id.drawer_day).setOnClickListener(new DayViewClickListener(this));
        findViewById(R.id.drawer_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
                startActivity(new Intent(AllInOneActivity.this, CalendarSettingsActivity.class));
            }
        });

        // Registration comes before the sends below, since handleEvent only sees requests sent
        // after it. getInstance returns the same controller that the fragments fetch through
        // getActivity().
        controller = CalendarController.getInstance(this);
        controller.registerEventHandler(this);
        // Opened at a day (content://com.android.calendar/time/<millis>, as the widgets do).
        Uri data = getIntent().getData();
        if (data != null && data.getPath() != null && data.getPath().startsWith("/time/")) {
            controller.setTime(ContentUris.parseId(data));
        }
        // Start and end are null, so the controller keeps the time set above. currentView starts
        // at 0, so for any start view that handleEvent lists, this first request builds a
        // fragment.
        controller.sendEvent(this, CalendarController.GO_TO, null, null, -1L,
                GeneralPreferences.getSharedPreferences(this).getInt(
                        GeneralPreferences.KEY_START_VIEW, GeneralPreferences.DEFAULT_START_VIEW));

        // The result of the check arrives later in LicenseResultCallback; licenseChecker is kept
        // so that onDestroy can release it.
        licenseChecker = new LicenseChecker(this, new StrictPolicy(), LICENSE_PUBLIC_KEY);
        licenseChecker.checkAccess(new LicenseResultCallback());

        // The fetch runs on its own thread and is handed the drawer's weather, temperature, icon
        // and precipitation views to fill.
        new Thread(new ForecastFetcher(this, (TextView) findViewById(R.id.drawer_weather),
                (TextView) findViewById(R.id.drawer_temperature),
                (ImageView) findViewById(R.id.drawer_weather_icon),
                (TextView) findViewById(R.id.drawer_precip))).start();
    }

    @Override
    protected void onDestroy() {
        // Deregistering first stops a GO_TO sent during teardown from replacing fragments on a
        // finishing activity.
        controller.deregisterEventHandler(this);
        CalendarController.removeInstance(this);
        licenseChecker.onDestroy();
        super.onDestroy();
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if (event.eventType != CalendarController.GO_TO) return;
        // View 0 and the shown view only move the time, which the views read from the controller.
        if (event.viewType == 0 || event.viewType == currentView) return;
        Fragment fragment;
        // Example: view type 3 with a days-in-week preference of "5" builds
        // DayFragment.newInstance(5), and no stored value gives 7. Any unlisted type returns
        // before currentView changes, so the shown fragment stays.
        switch (event.viewType) {
            case 1:
                fragment = new com.android.calendar.agenda.AgendaFragment();
                break;
            case 2:
                fragment = DayFragment.newInstance(1);
                break;
            case 3:
                fragment = DayFragment.newInstance(Integer.parseInt(GeneralPreferences
                        .getSharedPreferences(this).getString(GeneralPreferences.KEY_DAYS_IN_WEEK_VIEW, "7")));
                break;
            case 4:
                fragment = new com.android.calendar.agenda_one_day.AgendaFragment();
                break;
            case 6:
                fragment = new InvitationsFragment();
                break;
            default:
                return;
        }
        // currentView is set only once a fragment exists, so an unknown type never blocks a later
        // request for the view that is shown.
        currentView = event.viewType;
        // Each view starts from the normal toolbar with the app's name and the FAB's own new-event
        // click.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // The height goes into both the layout params and the minimum height, so the toolbar is
        // held at R.dimen.main_toolbar_height.
        params.height = getResources().getDimensionPixelSize(R.dimen.main_toolbar_height);
        toolbar.setLayoutParams(params);
        toolbar.setMinimumHeight(params.height);
        toolbar.setTitleTextAppearance(this, R.style.MainToolbarTitle);
        toolbar.setTitle(R.string.app_name);
        fab.setOnClickListener(newEventListener);
        // replace removes whatever fragment the pane held. commit schedules the change rather than
        // running it during this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_pane, fragment).commit();
    }
}
