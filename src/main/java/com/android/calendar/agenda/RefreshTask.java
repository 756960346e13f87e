/*
 * Background task that runs the list adapter's refresh off the main thread, using the list's Time
 * and five parameters from the caller; nothing is reported back.
 */
package com.android.calendar.agenda;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Object, Integer, Long> {
    final AgendaListView listView;

    RefreshTask(AgendaListView agendaListView) {
        listView = agendaListView;
    }

    @Override
    protected Long doInBackground(Object... params) {
        // params must be, in order, Long, String, Boolean, Boolean, String; a different order or
        // fewer values throws on the casts or the index.
        listView.adapter
        .refresh(listView.time, (Long) params[0], (String) params[1],
                (Boolean) params[2], (Boolean) params[3], (String) params[4], false);
        return 0L;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
    }
}
