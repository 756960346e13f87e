/*
 * Shows the GeneralPreferences screen as the activity's content, with the action bar's up arrow
 * closing the activity. onDestroy drops any controller that was created for this activity.
 */
package com.android.calendar;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Hosts the calendar settings (GeneralPreferences). A support FragmentActivity, because the
 * colour pickers are shown on its support fragment manager.
 */
public class CalendarSettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one already shown.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GeneralPreferences())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        CalendarController.removeInstance(this);
        super.onDestroy();
    }
}
