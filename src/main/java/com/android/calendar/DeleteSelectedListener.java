/*
 * Handles confirmation of a repeating-event delete. It reports that deletion started, then deletes
 * using the helper's chosen option, and skips the delete while whichDelete is still -1.
 */
package com.android.calendar;

import android.content.DialogInterface;

class DeleteSelectedListener implements DialogInterface.OnClickListener {
    final DeleteEventHelper helper;

    DeleteSelectedListener(final DeleteEventHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteStarted();
        if (helper.whichDelete != -1) {
            helper.deleteRepeatingEvent(helper.whichDelete);
        }
    }
}
