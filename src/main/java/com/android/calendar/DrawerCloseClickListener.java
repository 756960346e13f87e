/*
 * On click, sends the activity's controller a go-to request with no start or end time and a final
 * argument of 4, then closes all drawers.
 */
package com.android.calendar;

import android.view.View;

class DrawerCloseClickListener implements View.OnClickListener {
    final AllInOneActivity activity;

    DrawerCloseClickListener(AllInOneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1, 4);
        activity.drawerLayout.closeDrawers();
    }
}
