/*
 * Forwards every click on the view it is attached to into the owning fragment's handleActionClick
 * method.
 */
package com.android.calendar;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;

    ActionClickListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleActionClick();
    }
}
