/*
 * Wraps the fragment's refresh() in a Runnable so it can be passed around.
 */
package com.android.calendar.invitations;

class RefreshRunnable implements Runnable {

    final InvitationsFragment fragment;

    RefreshRunnable(InvitationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
