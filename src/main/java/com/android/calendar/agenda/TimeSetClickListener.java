/*
 * Click listener that sets the controller's time to the row's stored millis and, 200 ms later,
 * sends a GO_TO event through SendEventRunnable on a Handler for the calling thread's looper.
 */
package com.android.calendar.agenda;

import android.os.Handler;
import android.view.View;

class TimeSetClickListener implements View.OnClickListener {
    final AgendaByDayAdapter adapter;

    final long timeMillis;

    TimeSetClickListener(AgendaByDayAdapter agendaByDayAdapter, long millis) {
        adapter = agendaByDayAdapter;
        timeMillis = millis;
    }

    @Override
    public void onClick(View v) {
        adapter.controller.setTime(timeMillis);
        new Handler().postDelayed(new SendEventRunnable(this), 200);
    }
}
