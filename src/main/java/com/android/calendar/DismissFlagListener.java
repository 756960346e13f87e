/*
 * When the dialog is dismissed, clears the fragment's deleteDialogVisible flag, but only while the
 * fragment is not paused. A dismissal during pause therefore leaves the flag set.
 */
package com.android.calendar;

import android.content.DialogInterface;

class DismissFlagListener implements DialogInterface.OnDismissListener {
    final EventInfoFragment fragment;

    DismissFlagListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onDismiss(DialogInterface dialog) {
        if (!fragment.paused) {
            fragment.deleteDialogVisible = false;
        }
    }
}
