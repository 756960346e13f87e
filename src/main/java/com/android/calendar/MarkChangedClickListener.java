/*
 * On click, adds an item through the fragment's addItem, then flags the fragment as modified by
 * the user.
 */
package com.android.calendar;

import android.view.View;

class MarkChangedClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    MarkChangedClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addItem();
        fragment.userModified = true;
    }
}
