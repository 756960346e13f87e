/*
 * A drawer entry that asks the activity's controller for the day view (type 2) without changing
 * the shown time, then closes the drawer.
 */
package com.android.calendar;

import android.view.View;

class DayViewClickListener implements View.OnClickListener {
    final AllInOneActivity activity;

    DayViewClickListener(AllInOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Sends the controller event first, then closes every open drawer.
        activity.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1, 2);
        activity.drawerLayout.closeDrawers();
    }
}
