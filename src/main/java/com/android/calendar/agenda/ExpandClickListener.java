/*
 * Click listener that runs an expand-or-collapse animation with the adapter controller's context,
 * passing false; the clicked view itself is not used.
 */
package com.android.calendar.agenda;

import android.view.View;

import com.android.calendar.utils.ExpandCollapseAnimation;

class ExpandClickListener implements View.OnClickListener  {

    final AgendaByDayAdapter adapter;

    ExpandClickListener(AgendaByDayAdapter agendaByDayAdapter) {
        adapter = agendaByDayAdapter;
    }

    @Override
    public void onClick(View v) {
        ExpandCollapseAnimation expand = new ExpandCollapseAnimation();
        expand.expandOrCollapse(adapter.controller.mContext, false);
    }
}
