// Stand-in for the CircularReveal library's SupportAnimator: wraps the framework's circular
// reveal Animator. Not the library's code.
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class SupportAnimator {
    private final Animator animator;

    SupportAnimator(Animator animator) {
        this.animator = animator;
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void start() {
        animator.start();
    }
}
