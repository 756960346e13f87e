/*
 * View holder for a day header row, caching its views with the Julian day shown and its collapsed
 * flag.
 */
package com.android.calendar.agenda;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DayHeaderHolder {
    RelativeLayout headerLayout;
    TextView dateView;
    TextView summaryView;
    LinearLayout eventsContainer;
    int julianDay;
    boolean collapsed;
}
