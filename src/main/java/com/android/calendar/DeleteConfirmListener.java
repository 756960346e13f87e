/*
 * Runs when the user confirms a delete dialog. It tells the helper the delete started, performs
 * the delete and then runs the optional callback. When the helper was built to exit when done, it
 * also finishes the parent activity and posts an UpdateEvent on the application's TinyBus.
 */
package com.android.calendar;

import android.content.DialogInterface;

import com.halfbit.tinybus.TinyBus;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteEventHelper helper;

    DeleteConfirmListener(final DeleteEventHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.deleteStarted();
        helper.performDelete();
        if (helper.callback != null) {
            helper.callback.run();
        }
        if (helper.exitWhenDone) {
            helper.parent.finish();
            TinyBus bus = TinyBus.from(helper.context.getApplicationContext());
            bus.post(new UpdateEvent());
        }
    }
}
