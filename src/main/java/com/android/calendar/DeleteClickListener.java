/*
 * On click, when the event can be modified, builds a new DeleteEventHelper and wires the fragment
 * in as its delete notification and dismiss listener. It then marks the delete dialog as showing
 * and starts the delete for the fragment's event id and time range.
 */
package com.android.calendar;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    DeleteClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.canModify) {
            fragment.deleteHelper = new DeleteEventHelper(fragment.context, fragment.getActivity(),
                    !fragment.embedded && !fragment.dialogMode /* exit when done */);
            fragment.deleteHelper.setDeleteNotificationListener(fragment);
            fragment.deleteHelper.setOnDismissListener(fragment.createDeleteDismissListener());
            // The flag is set before delete() runs, so it is already true when the dialog comes
            // up.
            fragment.deleteDialogVisible = true;
            fragment.deleteHelper.delete(fragment.startMillis, fragment.endMillis, fragment.eventId, -1, fragment.deleteCallback);
        }
    }
}
