package app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.actionmode.ActionModeCallbackAdapter;

/**
 * Listens to the animators of an animation list: when the running one (the owner's second) ends,
 * nothing is running any more.
 */
public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final int kind;
    public final ActionModeCallbackAdapter owner;

    public AnimatorCallback(int kind, ActionModeCallbackAdapter owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.owner.second == animator) {
            this.owner.second = null;
        }
    }
}
