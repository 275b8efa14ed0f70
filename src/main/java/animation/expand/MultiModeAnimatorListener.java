/*
 * Acts as one animator listener for three kinds of target; which constructor ran decides the kind,
 * and mode stores it. For a plain View it changes visibility at start or at end, depending on the
 * flag. For a SlideHolder it records the running animator and its state while the animation plays.
 * For an AnimatedStateHolder it settles the holder's state when the animation ends, and it skips
 * that step after a cancel.
 */
package animation.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import ui.slide.SlideHolder;

import ui.animated.AnimatedStateHolder;

public final class MultiModeAnimatorListener extends AnimatorListenerAdapter {

    // 0: target is a View, 1: target is a SlideHolder, 2: target is an AnimatedStateHolder
    public final int mode;
    /**
     * In mode 0 only the constructor sets this, and a cancel never changes it. In modes 1 and 2
     * onAnimationCancel sets it; mode 1 clears it on start and mode 2 clears it at the end.
     */
    public boolean cancelled;
    public final Object target;

    public MultiModeAnimatorListener(View view, boolean cancelled) {
        mode = 0;
        this.cancelled = cancelled;
        target = view;
    }

    public MultiModeAnimatorListener(SlideHolder slide) {
        mode = 1;
        target = slide;
    }

    public MultiModeAnimatorListener(AnimatedStateHolder animatedState) {
        mode = 2;
        target = animatedState;
        cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (mode == 0) {
            if (cancelled) {
                ((View) target).setVisibility(View.VISIBLE);
            }
        } else if (mode == 1) {
            SlideHolder slide = (SlideHolder) target;
            slide.view.setInternalVisibility(0, false);
            slide.animState = 1;
            slide.currentAnimator = animation;
            cancelled = false;
        } else {
            super.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mode == 1) {
            cancelled = true;
        } else if (mode == 2) {
            cancelled = true;
        } else {
            super.onAnimationCancel(animation);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (mode == 0) {
            if (!cancelled) {
                ((View) target).setVisibility(View.INVISIBLE);
            }
        } else if (mode == 1) {
            SlideHolder slide = (SlideHolder) target;
            slide.animState = 0;
            slide.currentAnimator = null;
            if (!cancelled) {
                slide.view.setInternalVisibility(4, false);
            }
        } else {
            AnimatedStateHolder animatedState = (AnimatedStateHolder) target;
            if (cancelled) {
                cancelled = false;
            } else if (((Float) animatedState.animator.getAnimatedValue()).floatValue() == 0.0f) {
                animatedState.animationState = 0;
                animatedState.setState(0);
            } else {
                animatedState.animationState = 2;
                animatedState.hostView.invalidate();
            }
        }
    }

}
