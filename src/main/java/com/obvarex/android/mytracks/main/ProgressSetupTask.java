/*
 * Runs UI steps on a list fragment chosen by action: 0 finishes the imported-route list's progress
 * bar and wires its empty view, 2 applies folder mode on the own-route list, and any other value
 * finishes that list's progress bar and wires its empty view.
 */
package com.obvarex.android.mytracks.main;

public final class ProgressSetupTask implements java.lang.Runnable {
    public final int action;
    public final java.lang.Object target;

    public ProgressSetupTask(java.lang.Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be an ImportedRouteListFragment for action 0 and a MyRouteListFragment
        // otherwise, or the cast throws ClassCastException.
        switch (this.action) {
            case 0: {
                ImportedRouteListFragment f = (ImportedRouteListFragment) this.target;
                f.progressBar.setIndeterminate(false);
                f.progressBar.setMax(100);
                f.progressBar.setProgress(100);
                f.emptyView.setOnClickListener(new ProgressOrImportClickListener(f, 0));
                return;
            }
            case 2:
                ((MyRouteListFragment) this.target).applyFolderMode();
                return;
            default: {
                MyRouteListFragment listFragment = (MyRouteListFragment) this.target;
                listFragment.loadingProgress.setIndeterminate(false);
                listFragment.loadingProgress.setMax(100);
                listFragment.loadingProgress.setProgress(100);
                listFragment.emptyView.setOnClickListener(new ActionClickListener(listFragment, 3));
                return;
            }
        }
    }
}
