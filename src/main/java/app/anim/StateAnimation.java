package app.anim;

import android.animation.ValueAnimator;

/**
 * The animator that runs when a view enters the given state set.
 */
public final class StateAnimation {
    public final int[] specs;
    public final ValueAnimator animator;

    public StateAnimation(int[] specs, ValueAnimator animator) {
        this.specs = specs;
        this.animator = animator;
    }
}
