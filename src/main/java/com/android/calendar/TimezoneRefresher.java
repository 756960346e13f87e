/*
 * Reads the current time zone and applies it to the home time, the event loader and the view, then
 * redraws.
 */
package com.android.calendar;

class TimezoneRefresher implements Runnable {
    final WeekView weekView;

    TimezoneRefresher(WeekView weekView) {
        this.weekView = weekView;
    }

    @Override
    public void run() {
        String timezone = Utils.getTimeZone(weekView.mContext, this);
        weekView.homeTime.timezone = timezone;
        // normalize(true) recomputes the time fields in the new zone, ignoring the daylight-saving
        // flag.
        weekView.homeTime.normalize(true);
        weekView.eventLoader.switchTimezone(timezone);
        weekView.timezone = timezone;
        weekView.invalidate();
    }
}
