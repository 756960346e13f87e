/*
 * On a click, sends a GO_TO event through the activity's controller with the fixed arguments
 * shown, then closes all open drawers.
 */
package com.android.calendar;

import android.view.View;

class DrawerClickListener implements View.OnClickListener {

    final AllInOneActivity allInOneActivity;

    DrawerClickListener(AllInOneActivity allInOneActivity) {
        this.allInOneActivity = allInOneActivity;
    }

    @Override
    public void onClick(View v) {
        allInOneActivity.controller.sendEvent(this, CalendarController.GO_TO, null, null, -1L, 6);
        allInOneActivity.drawerLayout.closeDrawers();
    }
}
