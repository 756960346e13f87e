/*
 * Records the tapped list position as the helper's whichEvents and enables the dialog's positive
 * button once a choice exists.
 */
package com.android.calendar;

import android.content.DialogInterface;

class ResponseSelectListener implements DialogInterface.OnClickListener {
    final EditResponseHelper helper;

    ResponseSelectListener(final EditResponseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.whichEvents = which;
        helper.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
    }
}
