/*
 * When the response dialog closes, either commits the pending response together with the chosen
 * scope, or, when no scope was picked, sets the response radio group back to the last known
 * response.
 */
package com.android.calendar;

import android.content.DialogInterface;

class ResponseDismissListener implements DialogInterface.OnDismissListener {
    final EventInfoFragment fragment;

    ResponseDismissListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onDismiss(DialogInterface dialog) {
        // A value of -1 from getWhichEvents means no scope was picked, so the pending response is
        // not applied.
        if (fragment.editResponseHelper.getWhichEvents() != -1) {
            fragment.userResponse = fragment.pendingResponse;
            fragment.whichEvents = fragment.editResponseHelper.getWhichEvents();
        } else {
            // A userResponse of 0 falls back to originalResponse; for example, userResponse 0 with
            // originalResponse 2 checks the button for 2.
            int response = fragment.userResponse != 0 ? fragment.userResponse : fragment.originalResponse;
            int buttonId = EventInfoFragment.findButtonIdForResponse(response);

            if (fragment.responseGroup != null) {
                fragment.responseGroup.check(buttonId);
            }
            // When no button matches the response, the helper's choice is reset to -1 as well.
            if (buttonId == -1) {
                fragment.editResponseHelper.setWhichEvents(-1);
            }
        }

        // pendingResponse is kept while the fragment is paused, so it survives a dismissal that
        // happens during pause.
        if (!fragment.paused) {
            fragment.pendingResponse = 0;
        }
    }
}
