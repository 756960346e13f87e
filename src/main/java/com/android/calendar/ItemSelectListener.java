/*
 * When the user picks an entry in the delete dialog's list, maps the list position through
 * whichIndex to the stored delete choice and enables the dialog's positive button.
 */
package com.android.calendar;

import android.content.DialogInterface;

class ItemSelectListener implements DialogInterface.OnClickListener {
    final DeleteEventHelper helper;

    ItemSelectListener(final DeleteEventHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.whichDelete = helper.whichIndex.get(which);
        helper.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(true);
    }
}
