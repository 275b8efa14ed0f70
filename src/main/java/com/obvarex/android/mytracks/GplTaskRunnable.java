/*
 * Dispatches on kind to a static GPL method, passing it the stored GPL. Kind 0 runs
 * runOnCreateInit and any other value runs runStopLocationUpdates.
 */
package com.obvarex.android.mytracks;

public final class GplTaskRunnable implements Runnable {

    public final int kind;
    public final GPL gpl;
    public GplTaskRunnable(GPL gpl, int kind) {
        this.kind = kind; this.gpl = gpl;
    }
    public void run() {
        switch(kind) {
            case 0: GPL.runOnCreateInit(gpl); break;
            default: GPL.runStopLocationUpdates(gpl); break;
        }
    }
}
