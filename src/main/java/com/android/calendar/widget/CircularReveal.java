/*
 * A Visibility transition for a view that is appearing: the view flies from the centre of a
 * recorded start view to its current translation while a circular reveal grows from its own
 * centre. The start view's window rectangle is captured in bounds by the constructor or
 * setStartView and is read only when onAppear builds the animators. createMotionAnimator sets the
 * start translation, follows the transition's path motion, hides the view with alpha 0, and plays
 * the move and the reveal together under one interpolator. When start and end match, no animator
 * is returned.
 */
package com.android.calendar.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.Rect;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

public class CircularReveal extends Visibility {

    /**
     * Window coordinates of the start view at the moment setStartView ran; later moves of that
     * view are not picked up.
     */
    private final Rect bounds = new Rect();
    private final int[] location = new int[2];

    public CircularReveal(View view) {
        setStartView(view);
    }

    public void setStartView(View startView) {
        startView.getLocationInWindow(location);

        bounds.set(
                location[0],
                location[1],
                location[0] + startView.getWidth(),
                location[1] + startView.getHeight());
    }

    private float calculateStartX(View view) {
        // The result is a translation, so the centres line up relative to the view's layout
        // position; e.g. bounds left 100, width 40 and view width 200 give 100 + 20 - 100 = 20,
        // using integer division.
        return bounds.left + (bounds.width() / 2) - (view.getWidth() / 2);
    }

    private float calculateStartY(View view) {
        return bounds.top + (bounds.height() / 2) - (view.getHeight() / 2);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, final View view, TransitionValues startValues, TransitionValues endValues) {
        // With no end state there is nothing to reveal.
        if (endValues == null) {
            return null;
        }
        // The end point is the view's present translation, so the view comes to rest where it
        // already sits.
        return createMotionAnimator(view, calculateStartX(view), calculateStartY(view),
                view.getTranslationX(), view.getTranslationY(), true);
    }

    private Animator createMotionAnimator(View view, float startX, float startY, float endX,
                                          float endY, boolean appearing) {
        // Set initial values
        view.setTranslationX(startX);
        // The start translation is applied before the equality check, so the view is placed even
        // when null is returned.
        view.setTranslationY(startY);

        if (startX == endX && startY == endY) {
            return null; // No point using an animator if we're heading nowhere
        }

        Path path = getPathMotion().getPath(startX, startY, endX, endY);

        // Compose animators
        Animator translate = ObjectAnimator.ofFloat(view, View.TRANSLATION_X,
                View.TRANSLATION_Y, path);
        Animator reveal = createRevealAnimator(view, view.getMeasuredWidth(),
                view.getMeasuredHeight(), appearing);
        // Starts invisible, and the listener on the reveal is handed this view.
        view.setAlpha(0f);

        reveal.addListener(new AlphaResetAnimatorListener(this, view));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translate, reveal);
        animatorSet.setInterpolator(getInterpolator());

        return animatorSet;
    }


    private Animator createRevealAnimator(View view, int fullWidth, int fullHeight,
                                          boolean appearing) {
        // Half the diagonal, the distance from the centre to a corner, so the full circle covers
        // the view; e.g. 300 by 400 gives sqrt(22500 + 40000) = 250.
        float maxRadius = FloatMath.sqrt((fullWidth * fullWidth) / 4f
                + (fullHeight * fullHeight) / 4f);
        // Appearing grows from 0 to the full radius, otherwise it shrinks, and onAppear always
        // passes true.
        float startRadius = appearing ? 0 : maxRadius;
        float endRadius = appearing ? maxRadius : 0;
        Animator reveal = ViewAnimationUtils.createCircularReveal(view,
                fullWidth / 2, fullHeight / 2, startRadius, endRadius);
        return new IgnorePauseAnimator(reveal);
    }

}
