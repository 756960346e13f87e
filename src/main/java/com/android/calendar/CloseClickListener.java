/*
 * On click, saves the fragment's changes with saveChanges(false). It then finishes the host
 * activity only when the fragment is neither embedded nor in dialog mode.
 */
package com.android.calendar;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    CloseClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveChanges(false);
        if (!fragment.embedded && !fragment.dialogMode) {
            fragment.getActivity().finish();
        }
    }
}
