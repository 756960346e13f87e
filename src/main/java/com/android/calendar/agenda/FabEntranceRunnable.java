/*
 * Runnable that plays the agenda list's entrance animation and then clears the fragment's
 * pending-animation flag.
 */
package com.android.calendar.agenda;

class FabEntranceRunnable implements Runnable {

    final AgendaFragment fragment;

    FabEntranceRunnable(final AgendaFragment agendaFragment) {
        fragment = agendaFragment;
    }

    @Override
    public void run() {
        // A controller day at or before year 1970 is replaced with the current time before the
        // list appears.
        if (fragment.controller.mDaytime.year <= 1970) {
            fragment.controller.mDaytime.setToNow();
        }
        // The list starts 300 px lower at zero scale, then slides up and grows to full size over
        // 300 ms after a 150 ms delay; the animator starts on its own.
        fragment.agendaListView.setTranslationY(300);
        fragment.agendaListView.setScaleY(0f);
        fragment.agendaListView.setScaleX(0f);
        fragment.agendaListView.animate()
                .translationY(0)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setStartDelay(150);
        fragment.entranceAnimationPending = false;
    }
}
