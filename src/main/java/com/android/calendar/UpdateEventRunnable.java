/*
 * Posts an UpdateEvent on the application's TinyBus when the fragment is not paused. While the
 * fragment is paused, it only sets updatePending instead.
 */
package com.android.calendar;

import com.halfbit.tinybus.TinyBus;

class UpdateEventRunnable implements Runnable {
    final EventInfoFragment fragment;

    UpdateEventRunnable(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.paused) {
            fragment.updatePending = true;
        } else {
            if (fragment.isVisible()) {
            }

            TinyBus bus = TinyBus.from(fragment.getActivity().getApplicationContext());
            bus.post(new UpdateEvent());
        }
    }
}
