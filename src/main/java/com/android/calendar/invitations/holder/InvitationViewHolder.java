package com.android.calendar.invitations.holder;

import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.calendar.Event;
import com.android.calendar.R;
import com.android.calendar.Utils;
import com.android.calendar.invitations.InvitationsRecyclerAdapter;
import com.android.calendar.invitations.TimeUtils;
import com.android.calendar.widget.HoverCardLayout;

/**
 * One invitation card: colour, title, time and place. A tap opens the event, a sideways swipe
 * answers it.
 */
public class InvitationViewHolder extends BaseViewHolder {

    private final CardView card;
    private final TextView title;
    private final TextView time;
    private final TextView where;

    public InvitationViewHolder(ViewGroup parent) {
        super(parent, R.layout.invitation_card);
        card = (CardView) itemView.findViewById(R.id.invitation_card);
        title = (TextView) itemView.findViewById(R.id.invitation_title);
        time = (TextView) itemView.findViewById(R.id.invitation_time);
        where = (TextView) itemView.findViewById(R.id.invitation_where);
    }

    /**
     * Events of today show their time only, later ones their date and time.
     */
    public void bind(final int position, final Event event, boolean isToday,
                     final InvitationsRecyclerAdapter.OnEventClickListener listener, String timeZone) {
        itemView.findViewById(R.id.invitation_color).setBackgroundColor(Utils.getDisplayColorFromColor(event.color));
        title.setText(TextUtils.isEmpty(event.title) ? itemView.getContext().getString(R.string.no_title_label) : event.title);
        time.setText(isToday ? TimeUtils.formatTime(event.startMillis, itemView.getContext(), timeZone)
                : TimeUtils.formatDateTime(event.startMillis, itemView.getContext(), timeZone));
        where.setText(event.location);
        where.setVisibility(TextUtils.isEmpty(event.location) ? View.GONE : View.VISIBLE);
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEventClicked(v, position, event);
            }
        });
        ((HoverCardLayout) itemView).setOnQuickTriageListener(listener, event);
    }
}
