/*
 * Click listener that runs an expand-or-collapse animation with the list controller's context,
 * passing false; the clicked view is not used.
 */
package com.android.calendar.agenda;

import android.view.View;

import com.android.calendar.utils.ExpandCollapseAnimation;

class ListExpandClickListener implements View.OnClickListener {

    final AgendaListView listView;

    ListExpandClickListener(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    public void onClick(View v) {
        ExpandCollapseAnimation expand = new ExpandCollapseAnimation();
        expand.expandOrCollapse(listView.controller.mContext, false);
    }
}
