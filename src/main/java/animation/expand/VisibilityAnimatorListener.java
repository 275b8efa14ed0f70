/*
 * Swaps which of two views is shown around an animation. With show true, the start callback makes
 * hidingView visible and hides showingView at alpha 0. With show false, the end callback does the
 * reverse and brings showingView back to full alpha. Each value of the flag acts in only one
 * callback.
 */
package animation.expand;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {

    public final boolean show;
    public final View hidingView;
    public final View showingView;

    public VisibilityAnimatorListener(boolean show, View hidingView, View showingView) {
        this.show = show;
        this.hidingView = hidingView;
        this.showingView = showingView;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        if (show) {
            hidingView.setVisibility(View.VISIBLE);
            showingView.setAlpha(0.0f);
            showingView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!show) {
            hidingView.setVisibility(View.INVISIBLE);
            showingView.setAlpha(1.0f);
            showingView.setVisibility(View.VISIBLE);
        }
    }

}
