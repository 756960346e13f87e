/*
 * Caches the views of one day header row, together with its Julian day and selected flag.
 */
package com.android.calendar.agenda_one_day;

import android.widget.LinearLayout;
import android.widget.TextView;

class DayHeaderViewHolder {
	TextView titleView;
    TextView dateView;
    int julianDay;
    boolean selected;
    LinearLayout detailsLayout;
}
