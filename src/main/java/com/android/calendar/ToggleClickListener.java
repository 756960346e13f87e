/*
 * On click, saves the fragment's changes through saveChanges(false) and does nothing else.
 */
package com.android.calendar;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    ToggleClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveChanges(false);
    }
}
