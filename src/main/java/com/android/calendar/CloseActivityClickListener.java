/*
 * On click, saves the fragment's changes with saveChanges(false) and then finishes the fragment's
 * host activity, in that order.
 */
package com.android.calendar;

import android.view.View;

class CloseActivityClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    CloseActivityClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveChanges(false);
        fragment.getActivity().finish();
    }
}
