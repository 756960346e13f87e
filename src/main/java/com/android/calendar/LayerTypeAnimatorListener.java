package com.android.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Switches the fragment's scroll view to a hardware layer for the length of an animation. Start
 * saves the current layer type, enables the hardware layer and hides the loading view. Cancel and
 * end both restore the saved type, and only end marks the animation finished.
 */
class LayerTypeAnimatorListener extends AnimatorListenerAdapter {
    final EventInfoFragment fragment;
    /**
     * Holds the layer type read in onAnimationStart, so cancel and end restore the correct value
     * only after start has run.
     */
    int savedLayerType;

    LayerTypeAnimatorListener(EventInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animator animation) {
        savedLayerType = fragment.scrollView.getLayerType();
        fragment.scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Removing the pending showLoadingRunnable keeps it from making the loading view show
        // again after it is hidden here.
        fragment.loadingView.removeCallbacks(fragment.showLoadingRunnable);
        fragment.loadingView.setVisibility(View.GONE);
    }

    public void onAnimationCancel(Animator animation) {
        fragment.scrollView.setLayerType(savedLayerType, null);
    }

    public void onAnimationEnd(Animator animation) {
        fragment.scrollView.setLayerType(savedLayerType, null);

        fragment.animationFinished = true;
    }
}
