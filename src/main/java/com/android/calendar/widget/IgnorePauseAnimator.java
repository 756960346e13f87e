package com.android.calendar.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;

import java.util.ArrayList;

/**
 * Wraps an animator so that pausing the transition that runs it does not pause it: pause and
 * resume are ignored, everything else is passed on, and the wrapped animator's events are told
 * to this wrapper's listeners as this wrapper's.
 */
class IgnorePauseAnimator extends Animator {
    private final Animator animator;

    IgnorePauseAnimator(Animator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimatorListener listener : listeners()) listener.onAnimationStart(IgnorePauseAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimatorListener listener : listeners()) listener.onAnimationEnd(IgnorePauseAnimator.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                for (AnimatorListener listener : listeners()) listener.onAnimationCancel(IgnorePauseAnimator.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                for (AnimatorListener listener : listeners()) listener.onAnimationRepeat(IgnorePauseAnimator.this);
            }
        });
    }

    private ArrayList<AnimatorListener> listeners() {
        ArrayList<AnimatorListener> listeners = getListeners();
        return listeners == null ? new ArrayList<AnimatorListener>() : new ArrayList<AnimatorListener>(listeners);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void end() {
        animator.end();
    }

    @Override
    public long getStartDelay() {
        return animator.getStartDelay();
    }

    @Override
    public void setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
    }

    @Override
    public Animator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        animator.setInterpolator(value);
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return animator.getInterpolator();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public boolean isStarted() {
        return animator.isStarted();
    }

    @Override
    public void setTarget(Object target) {
        animator.setTarget(target);
    }
}
