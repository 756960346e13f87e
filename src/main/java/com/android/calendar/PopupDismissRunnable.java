/*
 * Closes the week view's popup dialog if one exists; with none, running does nothing.
 */
package com.android.calendar;

class PopupDismissRunnable implements Runnable {
    final WeekView weekView;

    PopupDismissRunnable(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        if (weekView.popupDialog != null) {
            weekView.popupDialog.dismiss();
        }
    }
}
