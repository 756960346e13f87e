/*
 * Finishes the activity it was built with whenever the attached view is clicked.
 */
package com.android.calendar;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final EventInfoActivity activity;

    FinishClickListener(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
