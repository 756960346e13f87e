/*
 * Cursor adapter that binds calendar event rows to one-day agenda item views. It starts with no
 * cursor and loads typefaces and density-scaled height limits once. For each row it reads columns
 * by fixed index: title, location, all-day flag, color, start and end times, and the event's time
 * zone. Times are formatted as a range in the user's time zone, with all-day ones first moved from
 * UTC midnights, and the zone's short name is added when it differs from the event's zone.
 */
package com.android.calendar.agenda_one_day;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarController;
import com.android.calendar.ColorChipView;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.utils.TypeFaceProvider;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class AgendaAdapter extends ResourceCursorAdapter {

    private CalendarController controller;
    private final Resources resources;
    private final int colorDefault;
    private final int colorAllDay;
    private final int colorDeclined;
    private final int colorTentative;
    private final StringBuilder stringBuilder;
    private final Formatter formatter;

    private int itemMinHeight;
    private int itemMaxHeight;
    private final String emptyTitle;


    private float density;

    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private Typeface condensedLightTypeface;
    private Typeface condensedLightItalicTypeface;

    public AgendaAdapter(Context context, int layout) {
        // A null cursor means there are no rows until a cursor is supplied through the cursor
        // adapter's change or swap methods.
        super(context, layout, null);

        resources = context.getResources();

        emptyTitle = resources.getString(R.string.no_title_label);
        colorDefault = resources.getColor(R.color.agenda_item_color);
        colorAllDay = resources.getColor(R.color.agenda_allday_color);
        colorDeclined = resources.getColor(R.color.agenda_item_declined_color);
        colorTentative = resources.getColor(R.color.agenda_item_not_responded_color);

        // The formatter writes into this builder with the default locale; 50 is only a starting
        // capacity.
        stringBuilder = new StringBuilder(50);
        formatter = new Formatter(stringBuilder, Locale.getDefault());
        regularTypeface = TypeFaceProvider.getTypeFace(context, "Roboto-Regular");
        mediumTypeface = TypeFaceProvider.getTypeFace(context, "Roboto-Medium");
        condensedLightTypeface = TypeFaceProvider.getTypeFace(context, "RobotoCondensed-Light");
        condensedLightItalicTypeface = TypeFaceProvider.getTypeFace(context, "RobotoCondensed-LightItalic");
        controller = CalendarController.getInstance(context);
        // Heights are read unscaled and multiplied by screen density below; for example, 48 at
        // density 1.5 gives 72, and the compound assignment truncates the float product back to
        // int.
        itemMinHeight = resources.getInteger(R.integer.min_item_height);
        itemMaxHeight = resources.getInteger(R.integer.max_item_height);
        // density is still 0 during construction, so this block always runs; a density of exactly
        // 1 skips the multiplication because it would change nothing.
        if (density == 0) {
            density = resources.getDisplayMetrics().density;
            if (density != 1) {
                itemMinHeight *= density;
                itemMaxHeight *= density;
            }
        }
    }

    /**
     * Reuses the EventViewHolder stored in the view's tag; on a view's first bind it creates one
     * and looks up the child views once, so later binds skip findViewById.
     */
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        EventViewHolder holder = null;
        if (view.getTag() instanceof EventViewHolder) {
            holder = (EventViewHolder)view.getTag();
        }
        if (holder == null) {
            holder = new EventViewHolder();
            view.setTag(holder);

            holder.titleView = (TextView) view.findViewById(R.id.event_name);
            holder.whenView = (TextView) view.findViewById(R.id.time);
            holder.whereView = (TextView) view.findViewById(R.id.where);
            holder.allDayView = (TextView) view.findViewById(R.id.all_day);
            holder.detailsLayout = (LinearLayout) view.findViewById(R.id.details_layout);
            holder.colorChip = (ColorChipView) view.findViewById(R.id.agenda_item_color_chip);
        }

        holder.eventEndMillis = cursor.getLong(7);
        holder.allDay = cursor.getInt(3) != 0;
        cursor.getInt(12);
        CalendarController c = CalendarController.getInstance(context);
        boolean lastEvent = c.mOnFullMonthView ?
                cursor.getPosition() == cursor.getCount() - 1 :
                cursor.getPosition() == cursor.getCount() - 1;

        TextView titleView = holder.titleView;
        TextView whenView = holder.whenView;
        TextView whereView = holder.whereView;
        TextView allDayView = holder.allDayView;

        holder.eventStartMillis = cursor.getLong(0);

        // Column 5 holds the raw color, which goes through Utils.getDisplayColorFromColor before
        // painting the chip.
        int displayColor = Utils.getDisplayColorFromColor(cursor.getInt(5));
        holder.colorChip.setColor(displayColor);

        String title = cursor.getString(1);
        // A null or empty title shows the no-title label instead.
        if (title == null || title.length() == 0) {
            title = emptyTitle;
        }
        titleView.setText(title);
        titleView.setTypeface(mediumTypeface);
        whenView.setTypeface(regularTypeface);
        whereView.setTypeface(regularTypeface);

        // Columns 3, 7 and 8 supply the all-day flag and the start and end of the displayed range.
        final boolean allDay = cursor.getInt(3) != 0;
        final long startTime = cursor.getLong(7);
        final long endTime = cursor.getLong(8);

        final String localTimeZone = Utils.getTimeZone(context, timeZoneUpdater);

        // All-day events get no time flag, so only dates show; timed events show the time, in
        // 24-hour form when the device setting asks for it.
        int formatFlags = allDay ? 0 : DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(context)) {
            formatFlags |= DateUtils.FORMAT_24HOUR;
        }

        String displayedTime;
        stringBuilder.setLength(0);
        // All-day rows are stored at UTC midnights and move to local ones; timed rows are instants.
        final long localStartTime = allDay ? Utils.convertAlldayUtcToLocal(null, startTime, localTimeZone) : startTime;
        final long localEndTime = allDay ? Utils.convertAlldayUtcToLocal(null, endTime, localTimeZone) : endTime;
        DateUtils.formatDateRange(
                context, formatter, localStartTime, localEndTime, formatFlags, localTimeZone).toString();
        // A fresh Formatter and builder for each bind keep text from earlier rows out of
        // displayedTime, since a Formatter appends to its builder.
        final Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
        displayedTime =  DateUtils.formatDateRange(
                context, f, localStartTime, localEndTime, formatFlags, localTimeZone).toString();

        String tz = localTimeZone;

        String eventTz = cursor.getString(16);
        // Append the local time zone name when it differs from the event's time zone

        if (!allDay && !TextUtils.equals(tz, eventTz)) {
            // All-day rows never get a zone label. The name takes its daylight or standard form
            // from whether the start falls in DST locally; for example, local America/New_York
            // with event zone UTC gives "(EDT)" in July. TimeZone.getTimeZone returns GMT for
            // unknown ids, so a GMT result keeps the raw id string.
            Time date = new Time(tz);
            date.set(localStartTime);
            TimeZone timeZone = TimeZone.getTimeZone(tz);
            tz = (null == timeZone || timeZone.getID().equals("GMT")) ? tz :
                        timeZone.getDisplayName(date.isDst != 0, TimeZone.SHORT);
            displayedTime =  displayedTime +" (" + tz +")";
        }

        whenView.setText(displayedTime);

        // Column 2 is the location; when present it follows the time after a " | " separator,
        // otherwise the view is GONE so it takes no space.
        String loc = cursor.getString(2);
        if (loc != null && loc.length() > 0) {
            whereView.setVisibility(View.VISIBLE);
            whereView.setText(" | " + loc);
        } else {
            whereView.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run during construction, before the constructor body, so this is set
     * before any bindView call even though it is declared below.
     */
    private final Runnable timeZoneUpdater = new TimeZoneUpdater(this);

    /**
     * Every row is clickable, so the list treats no item as a disabled separator.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
