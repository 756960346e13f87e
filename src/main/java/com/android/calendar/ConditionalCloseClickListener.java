/*
 * On click, starts editing through the fragment's doEdit, but only when the fragment's canModify
 * flag is set; otherwise the click does nothing.
 */
package com.android.calendar;

import android.view.View;

class ConditionalCloseClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    ConditionalCloseClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.canModify) {
            fragment.doEdit();
        }
    }
}
