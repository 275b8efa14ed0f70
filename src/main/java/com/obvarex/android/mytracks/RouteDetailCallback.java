/*
 * Passes each result object to one of ImportedRouteDetailActivity's launcher-result handlers,
 * chosen by the kind fixed at construction.
 */
package com.obvarex.android.mytracks;

public final class RouteDetailCallback implements e.b_2 {

    public final int kind;

    public final ImportedRouteDetailActivity activity;

    public RouteDetailCallback(final ImportedRouteDetailActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void f(final Object obj) {
        // Kinds 0 to 2 have their own handlers, and every other value goes to
        // onOtherLauncherResult. The cast to e.a_2 throws ClassCastException for any other type.
        switch (this.kind) {
            case 0:
                ImportedRouteDetailActivity.onLauncherResult0((ImportedRouteDetailActivity) this.activity,(e.a_2)obj);
                break;
            case 1:
                ImportedRouteDetailActivity.onLauncherResult1((ImportedRouteDetailActivity) this.activity,(e.a_2)obj);
                break;
            case 2:
                ImportedRouteDetailActivity.onLauncherResult2((ImportedRouteDetailActivity) this.activity,(e.a_2)obj);
                break;
            default:
                ImportedRouteDetailActivity.onOtherLauncherResult((ImportedRouteDetailActivity) this.activity,(e.a_2)obj);
                break;
        }
    }
}
