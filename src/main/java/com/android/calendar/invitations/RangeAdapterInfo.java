/*
 * Describes one section of the invitations grid: its range type, time spot, events and the adapter
 * position where it starts. getItemCount and getItemViewType lay the section out as an info header
 * followed by events and empty filler cells. getEvent maps a section-relative index back to an
 * event, and getFormattedRange and getBusyBody build header texts from the Type's string
 * resources.
 */
package com.android.calendar.invitations;

import android.content.Context;

import com.android.calendar.Event;
import com.android.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class RangeAdapterInfo {
    /**
     * Adapter position of the section's first item; not set here, and compared against positions
     * by InvitationsRecyclerAdapter.
     */
    public int offset;
    public List events;
    public RangeBuilder.TimeSpot timeSpot;
    public RangeAdapterInfo.Type type;
    boolean hasHeader = true;

    public RangeAdapterInfo(RangeAdapterInfo.Type type, RangeBuilder.TimeSpot timeSpot) {
        this.events = new ArrayList();
        this.type = type;
        this.timeSpot = timeSpot;
    }

    public Event getEvent(int position) {
        if (hasHeader) position--;
        // Index 0 is the header; indexes past the events are padding cells and get an EmptyEvent.
        return position >= events.size() ? new EmptyEvent() : (Event) events.get(position);
    }

    public int getItemCount(int spanCount) {
        // An empty section takes no slots. Otherwise only the events are rounded up to a multiple
        // of spanCount, since the header spans a full row: 5 events over 3 columns give 1 + 5 + 1
        // = 7.
        return events.size() == 0 ? 0 : (hasHeader ? 1 : 0) + events.size() + (spanCount - events.size() % spanCount) % spanCount;
    }

    public int getItemViewType(int position) {
        // With 5 events, 0 is the header, 1 to 5 are events and 6 is an empty cell.
        return position == 0 ? InvitationsRecyclerAdapter.VIEWTYPE_INFO_HEADER : position > events.size() ? InvitationsRecyclerAdapter.VIEWTYPE_EMPTY : InvitationsRecyclerAdapter.VIEWTYPE_EVENT;
    }

    public String getFormattedRange(Context context, String tz) {
        switch (type) {
            case TODAY:
                return context.getString(type.titleRes, TimeUtils.getInstance().formatDate(timeSpot.start, context, tz));
            case YEAR:
                return context.getString(type.titleRes, TimeUtils.formatYear(timeSpot.start, tz));
        }
        return context.getString(type.titleRes);
    }

    public String getBusyBody(Context context, String tz) {
        // Chooses the singular or plural string by event count; YEAR appends the start year to the
        // subtitle.
        return context.getString(events.size() == 1 ? R.string.offset_body_item : R.string.offset_body_items, events.size(), type == RangeAdapterInfo.Type.YEAR ? context.getString(type.subtitleRes) + " " + TimeUtils.formatYear(timeSpot.start, tz) : context.getString(type.subtitleRes));
    }

    /**
     * Each range kind carries a title and a body-prefix string resource.
     */
    public enum Type {
        YEAR(R.string.offset_title_future, R.string.offset_body_prefix_future),
        TODAY(R.string.offset_title_today, R.string.offset_body_prefix_today),
        THIS_WEEK(R.string.offset_title_this_week, R.string.offset_body_prefix_this_week),
        THIS_MONTH(R.string.offset_title_this_month, R.string.offset_body_prefix_this_month),
        THIS_YEAR(R.string.offset_title_this_year, R.string.offset_body_prefix_this_year);

        int titleRes;
        int subtitleRes;

        private Type(int titleRes, int subtitleRes) {
            this.titleRes = titleRes;
            this.subtitleRes = subtitleRes;
        }
    }
}
