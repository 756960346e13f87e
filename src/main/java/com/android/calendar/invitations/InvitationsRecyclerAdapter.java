/*
 * Feeds a grid RecyclerView with invitation sections. Each RangeAdapterInfo covers a block of
 * adapter positions starting at its offset: an info header, its events, then empty cells that pad
 * the last row to spanCount. After the sections come a free-info footer bound to the last
 * section's end time and, when hasFooter is set, a footer holder given the click listener.
 * getItemViewType maps each position to one of these kinds, and getSpanSize separates full-width
 * rows from single cells.
 */
package com.android.calendar.invitations;

import com.android.calendar.Event;
import android.view.View;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.android.calendar.invitations.holder.BaseViewHolder;
import com.android.calendar.invitations.holder.EmptyViewHolder;
import com.android.calendar.invitations.holder.FooterViewHolder;
import com.android.calendar.invitations.holder.FreeInfoFooterViewHolder;
import com.android.calendar.invitations.holder.InfoHeaderViewHolder;
import com.android.calendar.invitations.holder.InvitationViewHolder;

import java.util.List;

public class InvitationsRecyclerAdapter extends RecyclerView.Adapter {

    private String timeZone;
    /**
     * Sections are found by their offset fields, which this class reads but never sets.
     */
    private List rangeInfos;
    private InvitationType inviteType;
    private InvitationsRecyclerAdapter.OnEventClickListener clickListener;
    /**
     * Number of grid columns; each section's events are padded to a multiple of it.
     */
    private int spanCount;
    /**
     * When true, position 0 is the header and getItemViewType shifts later positions down by one
     * before looking up a section.
     */
    private boolean hasHeader = false;
    private boolean hasFooter = true;

    public static final int VIEWTYPE_EVENT = 1;
    public static final int VIEWTYPE_EMPTY = 2;
    public static final int VIEWTYPE_INFO_HEADER = 3;
    public static final int VIEWTYPE_HEADER = 4;
    public static final int VIEWTYPE_FOOTER = 5;
    public static final int VIEWTYPE_FREEINFO_FOOTER = 6;

    public InvitationsRecyclerAdapter(List eventList,
                                      InvitationType inviteType,
                                      int spanCount,
                                      InvitationsRecyclerAdapter.OnEventClickListener clickListener,
                                      String timeZone) {
        this.rangeInfos = eventList;
        this.inviteType = inviteType;
        this.spanCount = spanCount;
        this.clickListener = clickListener;
        this.timeZone = timeZone;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case VIEWTYPE_EVENT:
                holder = new InvitationViewHolder(parent);
                break;
            case VIEWTYPE_EMPTY:
                holder = new EmptyViewHolder(parent);
                break;
            case VIEWTYPE_INFO_HEADER:
                holder = new InfoHeaderViewHolder(parent);
                break;
            case VIEWTYPE_FOOTER:
                holder = new FooterViewHolder(parent, clickListener);
                break;
            case VIEWTYPE_FREEINFO_FOOTER:
                holder = new FreeInfoFooterViewHolder(parent);
                break;
            default:
                Log.wtf("InvitationsRecyclerAdapter", "invalid viewType: " + viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEWTYPE_EMPTY:
                break;
            case VIEWTYPE_EVENT: {
                final RangeAdapterInfo info = getRangeInfo(position);
                // The index is made section-relative; RangeAdapterInfo.getEvent then skips the
                // section header, and a padding index yields an EmptyEvent. The boolean tells the
                // holder whether the section is TODAY.
                if (info != null) ((InvitationViewHolder) holder).bind(position, info.getEvent(position - info.offset), info.type == RangeAdapterInfo.Type.TODAY, clickListener, timeZone);
                break;
            } case VIEWTYPE_INFO_HEADER: {
                final RangeAdapterInfo info = getRangeInfo(position);
                if (info != null) ((InfoHeaderViewHolder) holder).bind(info, timeZone);
                break;
            } case VIEWTYPE_FREEINFO_FOOTER: {
                // Reads the last section, so at least one section must exist; its time spot end is
                // the boundary handed to the footer.
                final RangeAdapterInfo info = (RangeAdapterInfo) rangeInfos.get(rangeInfos.size() - 1);
                ((FreeInfoFooterViewHolder) holder).bind(inviteType, info.timeSpot.end, timeZone);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // the free info footer always takes one slot
        int count = 1;
        count += hasHeader  ? 1 : 0;
        count += hasFooter  ? 1 : 0;
        // Example with spanCount 3: sections of 5 and 2 events count 1+5+1 and 1+2+1, so with the
        // footer the total is 1 + 1 + 7 + 4 = 13.
        for (Object i : rangeInfos)
            count += ((RangeAdapterInfo)i).getItemCount(spanCount);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return VIEWTYPE_HEADER;
        }
        // Footers are checked before sections: with 13 items, 12 is the footer and 11 the
        // free-info footer. The free-info check does not depend on hasFooter.
        if (hasFooter && position == getItemCount() - 1) {
            return VIEWTYPE_FOOTER;
        }
        if (position == getItemCount() - 2) {
            return VIEWTYPE_FREEINFO_FOOTER;
        }
        if (hasHeader) {
            position--;
        }

        RangeAdapterInfo info = getRangeInfo(position);
        if (info == null) return VIEWTYPE_EMPTY;
        // Section-relative index: with a section at offset 7, position 8 becomes 1, its first
        // event.
        return info.getItemViewType(position - info.offset);
    }

    @Override
    public long getItemId(int position) {
        // NO_ID outside any section; otherwise the id of whatever getEvent returns for the
        // section-relative index.
        RangeAdapterInfo info = getRangeInfo(position);
        if (info == null)
            return RecyclerView.NO_ID;
        return info.getEvent(position - info.offset).id;
    }

    public void setEventList(List eventList) {
        // Replaces all sections and redraws everything, with no item-level change notifications.
        rangeInfos = eventList;
        notifyDataSetChanged();
    }

    /**
     * Linear scan for the first section whose block [offset, offset + item count) contains the
     * position; null when none does, which callers treat as an empty cell or as no id.
     */
    private RangeAdapterInfo getRangeInfo(int position) {
        for (Object i : rangeInfos) {
            RangeAdapterInfo info = (RangeAdapterInfo) i;
            if (info.offset <= position && info.offset + info.getItemCount(spanCount) > position) {
                return info;
            }
        }
        return null;
    }

    /**
     * Headers and footers take the whole row; events, empty cells and unknown types take one
     * column.
     */
    public int getSpanSize(int position) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEWTYPE_EVENT:
                return 1;
            case VIEWTYPE_HEADER:
            case VIEWTYPE_FOOTER:
            case VIEWTYPE_INFO_HEADER:
            case VIEWTYPE_FREEINFO_FOOTER:
                return spanCount;
            default:
                return 1;
        }
    }

    public void setTimeZone(String tz) {
        timeZone = tz;
    }

    public interface OnEventClickListener {
        public void onEventClicked(View view, int position, Event event);
        public void onQueryRangeIncreaseRequested();
        public void onQuickTriageRequested(CardView card, int direction, Event event);
    }
}
