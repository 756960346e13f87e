/*
 * Per-row view holder for agenda event items: it caches the row's views so they are looked up
 * once, along with the event's time span, color, list position, all-day flag and selection state.
 */
package com.android.calendar.agenda;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AgendaItemHolder {
    RelativeLayout container;
    boolean selected;
    boolean allDay;
    long startMillis;
    long endMillis;
    int color;
    int position;
    LinearLayout detailsLayout;
    TextView dayLabel;
    ImageView eventIcon;
    TextView title;
    TextView where;
    TextView when;
    View topDivider;
    View middleDivider;
    View bottomDivider;
    CardView card;
}
