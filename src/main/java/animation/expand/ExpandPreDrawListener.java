/*
 * Makes one deferred call on an ExpandableBehavior just before the dependency view's next draw,
 * and only when the behavior's a_3 value equals the stored hint.
 */
package animation.expand;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import ui.fab.FabHolder;

public final class ExpandPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ExpandableBehavior behavior;
    public final View dependency;
    public final int expandedComponentIdHint;
    public final FabHolder fab;

    public ExpandPreDrawListener(ExpandableBehavior behavior, View dependency, int expandedComponentIdHint, FabHolder fab) {
        this.behavior = behavior;
        this.dependency = dependency;
        this.expandedComponentIdHint = expandedComponentIdHint;
        this.fab = fab;
    }

    @Override
    public boolean onPreDraw() {
        // Unregisters before doing any work, so the body runs at most once for each registration.
        dependency.getViewTreeObserver().removeOnPreDrawListener(this);

        if (behavior.a_3 == expandedComponentIdHint) {
            // fab must be both a View and a FloatingActionButton, or one of the casts throws.
            behavior.s((View) fab, dependency, ((FloatingActionButton) fab).R.c, false);
        }
        // Returning false cancels the current drawing pass.
        return false;
    }

}
