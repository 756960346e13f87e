/*
 * Caches the views of one event row, with its start and end times, view type and all-day and
 * selected flags, so the row can be rebound without lookups.
 */
package com.android.calendar.agenda_one_day;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.calendar.ColorChipView;

class EventViewHolder {

	ColorChipView colorChip;
    TextView whenView;
    TextView whereView;
    TextView titleView;
    TextView allDayView;
    long eventStartMillis;
    long eventEndMillis;
    View rowView;

    int viewType;
    boolean allDay;
    boolean selected;
    LinearLayout detailsLayout;
}
