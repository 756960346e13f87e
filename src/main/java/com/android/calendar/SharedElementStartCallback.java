/*
 * Sets the window transitions when shared elements start. On return it installs a fade as the exit
 * transition. Otherwise it installs a 350 ms enter transition that slides the empty_object view in
 * from the bottom and reports to ImageTransitionListener, and it gives the shared element enter
 * transition the same duration and interpolator.
 */
package com.android.calendar;

import android.support.v4.app.SharedElementCallback;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.calendar.utils.MaterialInterpolator;

import java.util.List;

class SharedElementStartCallback extends SharedElementCallback {
    final EventInfoActivity activity;

    SharedElementStartCallback(EventInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        // returning is read from the activity at callback time, so it must already be set for the
        // exit path to be taken.
        if (activity.returning) {
            Log.e("LOG", "should have overwritten / returning.");
            Fade fade = new Fade();
            activity.getWindow().setExitTransition(fade);
        } else {
            Log.e("LOG", "should have overwritten.");
            TransitionSet enterTransitionSet = new TransitionSet();
            Transition slide = new Slide(Gravity.BOTTOM);
            slide.addTarget(activity.findViewById(R.id.empty_object));
            enterTransitionSet.addTransition(slide);
            enterTransitionSet.setInterpolator(new MaterialInterpolator());
            // This listener starts the activity's image animation when the enter set ends.
            enterTransitionSet.addListener(new ImageTransitionListener(this));
            enterTransitionSet.setDuration(350);
            activity.getWindow().setEnterTransition(enterTransitionSet);
            // Both transitions use 350 ms and the same interpolator, so the shared element and the
            // slide run together.
            activity.getWindow().getSharedElementEnterTransition().setDuration(350).setInterpolator(new MaterialInterpolator());
        }
    }
}
