/*
 * Keeps the user's answer, in whichEvents, to whether a response change covers one instance or the
 * whole series. showDialog stores the preselection, builds the single-choice dialog and hands item
 * clicks to ResponseSelectListener. The cancel button and a cancel of the dialog both reset the
 * answer to -1. Callers read the result with getWhichEvents, for example from the dismiss listener
 * set beforehand.
 */
package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether a changed response to a repeating event is meant for this instance only (0) or
 * for all of them (1). whichEvents stays -1 when the dialog is cancelled.
 */
public class EditResponseHelper implements DialogInterface.OnClickListener {
    private final Activity parent;
    AlertDialog alertDialog;
    int whichEvents = -1;
    private DialogInterface.OnDismissListener dismissListener;

    public EditResponseHelper(Activity parent) {
        this.parent = parent;
    }

    public int getWhichEvents() {
        return whichEvents;
    }

    public void setWhichEvents(int which) {
        whichEvents = which;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Shows the choice with whichEvents preselected (-1 for none). */
    public void showDialog(int which) {
        whichEvents = which;
        alertDialog = new AlertDialog.Builder(parent)
                .setTitle(R.string.change_response_title)
                .setSingleChoiceItems(R.array.change_response_labels, which,
                        new ResponseSelectListener(this))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        whichEvents = -1;
                    }
                })
                .create();
        // The dismiss listener is read here, so setDismissListener has to be called before
        // showDialog.
        alertDialog.setOnDismissListener(dismissListener);
        alertDialog.show();
        // getButton only works after show. OK starts disabled when which is -1, so nothing can be
        // confirmed without a choice.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(which != -1);
    }

    /** The cancel button drops the choice. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        whichEvents = -1;
    }
}
