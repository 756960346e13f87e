package com.android.calendar.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.R;

/**
 * Opens or closes, with a short height animation, every collapsible block (the views with id
 * R.id.agenda_events_container) shown in the given activity. The callers name no view: they ask
 * for the whole screen to be opened.
 */
public class ExpandCollapseAnimation {

    private static final int DURATION = 250;

    /** Does nothing unless the context is an Activity. collapse false opens, true closes. */
    public void expandOrCollapse(Context context, boolean collapse) {
        if (!(context instanceof Activity)) return;
        animate(((Activity) context).getWindow().getDecorView(), collapse);
    }

    private void animate(View view, boolean collapse) {
        if (view.getId() == R.id.agenda_events_container) {
            boolean shown = view.getVisibility() == View.VISIBLE;
            if (shown == collapse) {
                view.setVisibility(View.VISIBLE);
                view.setPivotY(0);
                view.setScaleY(collapse ? 1f : 0f);
                view.animate().scaleY(collapse ? 0f : 1f).setDuration(DURATION)
                        .withEndAction(collapse ? new Hide(view) : null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) animate(group.getChildAt(i), collapse);
        }
    }

    private static class Hide implements Runnable {
        final View view;

        Hide(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    }
}
