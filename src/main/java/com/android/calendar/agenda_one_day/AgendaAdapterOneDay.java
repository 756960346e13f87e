/*
 * Binds the day popup's Event list to rows, reusing convertView when one is given. Each row gets a
 * colour chip, a title, a formatted time range and a location field. The click listeners are
 * created anew on every bind and carry that row's event, so a recycled view always acts on the
 * event it now shows.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.ColorChipView;
import com.android.calendar.Event;
import com.android.calendar.R;
import com.android.calendar.Utils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

/**
 * The events of one day in the day popup: title, times and colour; the place opens a map, and
 * each row has a quick response and a button going to the day view at the event's time.
 */
public class AgendaAdapterOneDay extends ArrayAdapter<Event> {

    final CalendarController controller;
    final int julianDay;
    private final String timezone;

    AgendaAdapterOneDay(Context context, ArrayList<Event> events, int julianDay) {
        super(context, R.layout.agenda_one_day_popup_item, events);
        this.julianDay = julianDay;
        controller = CalendarController.getInstance(context);
        // Timed events are formatted in this zone.
        timezone = Utils.getTimeZone(context, new AdapterNoOpRunnable(this));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(R.layout.agenda_one_day_popup_item, parent, false);
        Event event = getItem(position);
        ((ColorChipView) view.findViewById(R.id.agenda_item_color_chip)).setColor(
                Utils.getDisplayColorFromColor(event.color));
        TextView title = (TextView) view.findViewById(R.id.event_name);
        // A null or empty title shows the no-title label instead.
        title.setText(TextUtils.isEmpty(event.title)
                ? getContext().getString(R.string.no_title_label) : event.title);
        // All-day events show only their date and timed events only their times; the 24-hour flag
        // is added when the device uses 24-hour format.
        int flags = event.allDay ? DateUtils.FORMAT_SHOW_DATE : DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(getContext())) {
            flags |= DateUtils.FORMAT_24HOUR;
        }
        // All-day events are stored at UTC midnight, so they are shown in UTC.
        ((TextView) view.findViewById(R.id.time)).setText(DateUtils.formatDateRange(getContext(),
                new Formatter(new StringBuilder(50), Locale.getDefault()), event.startMillis,
                event.endMillis, flags, event.allDay ? Time.TIMEZONE_UTC : timezone).toString());
        // The location line is hidden when empty, so rows without a place leave no blank line.
        TextView where = (TextView) view.findViewById(R.id.where);
        where.setText(event.location);
        where.setVisibility(TextUtils.isEmpty(event.location) ? View.GONE : View.VISIBLE);
        where.setOnClickListener(new MapsClickListener(this, event));
        // The quick response gets the whole event, while the set-time button gets only its start
        // millis.
        view.findViewById(R.id.one_day_quick_response).setOnClickListener(
                new QuickResponseClickListener(this, event));
        view.findViewById(R.id.one_day_set_time).setOnClickListener(
                new SetTimeClickListener(this, event.startMillis));
        return view;
    }
}
