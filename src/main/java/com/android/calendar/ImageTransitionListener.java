/*
 * Listens to the enter transition that SharedElementStartCallback builds. At start it computes a
 * width scale and logs it. At end it starts the activity's image animation; cancel, pause and
 * resume are ignored.
 */
package com.android.calendar;

import android.transition.Transition;
import android.util.Log;

class ImageTransitionListener implements Transition.TransitionListener {
    final SharedElementStartCallback owner;

    ImageTransitionListener(SharedElementStartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        double width = Utils.getScreenWidth(owner.activity) - Utils.dpToPixels(owner.activity, 88);
        double width2 = Utils.getScreenWidth(owner.activity) - Utils.dpToPixels(owner.activity, 32);

        // The scale is screen width less 32dp divided by screen width less 88dp. For example, a
        // 1080px screen at 3x density gives 984 / 816, about 1.21.
        float scale = (float) (width2 / width);
        int screenY = owner.activity.mHeaderView.getHeight() - owner.activity.headerInset * 2 - Utils.dpToPixels(owner.activity, 48) - (Utils.isL() ? 25 : 0);
        Log.e("LOG", scale + " is the inital scale" + width2 + " : " + width);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        owner.activity.startImageAnimation();
    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }

    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }
}
