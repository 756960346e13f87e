/*
 * On click, starts the stored intent for a result with request code 0. If no activity can handle
 * the intent, the fragment's event action row is hidden instead.
 */
package com.android.calendar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

class StartActivityClickListener implements View.OnClickListener {
    final EventInfoFragment fragment;
    final Intent intent;

    StartActivityClickListener(EventInfoFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException ex) {
            fragment.setViewVisibility(fragment.rootView, R.id.event_action_row, View.GONE);
        }
    }
}
