/*
 * Turns each click on a LongPressRouteListActivity control into a call to one static handler on
 * that activity. The handler is picked only by the kind fixed at construction. The actions are
 * export, open in maps, adjust, route colour, fifteen marker icons numbered 0 to 14, cancel,
 * confirm, delete, edit, close export and dismiss.
 */
package com.obvarex.android.mytracks;

import android.view.View;

public final class RouteListClickListener implements View.OnClickListener {

    public final int kind;
    public final LongPressRouteListActivity activity;
    public RouteListClickListener(final LongPressRouteListActivity activity0, final int i) {
        this.kind = i;
        this.activity = activity0;
    }

    @Override
    public final void onClick(final View u) {
        // Kind numbers do not follow icon order. Icons 0 and 1 are kinds 3 and 9, icons 10 to 14
        // are kinds 4 to 8, and icons 2 to 9 are kinds 11 to 18, with route colour at kind 10 in
        // between. A new action needs a number no case uses yet.
        switch (this.kind) {
            case 0:
                LongPressRouteListActivity.onExportClick(activity, u);
                break;
            case 1:
                LongPressRouteListActivity.onOpenInMapsClick(activity, u);
                break;
            case 2:
                LongPressRouteListActivity.onAdjustClick(activity, u);
                break;
            case 3:
                LongPressRouteListActivity.onMarkerIcon0Click(activity, u);
                break;
            case 4:
                LongPressRouteListActivity.onMarkerIcon10Click(activity, u);
                break;
            case 5:
                LongPressRouteListActivity.onMarkerIcon11Click(activity, u);
                break;
            case 6:
                LongPressRouteListActivity.onMarkerIcon12Click(activity, u);
                break;
            case 7:
                LongPressRouteListActivity.onMarkerIcon13Click(activity, u);
                break;
            case 8:
                LongPressRouteListActivity.onMarkerIcon14Click(activity, u);
                break;
            case 9:
                LongPressRouteListActivity.onMarkerIcon1Click(activity, u);
                break;
            case 10:
                LongPressRouteListActivity.onRouteColorClick(activity, u);
                break;
            case 11:
                LongPressRouteListActivity.onMarkerIcon2Click(activity, u);
                break;
            case 12:
                LongPressRouteListActivity.onMarkerIcon3Click(activity, u);
                break;
            case 13:
                LongPressRouteListActivity.onMarkerIcon4Click(activity, u);
                break;
            case 14:
                LongPressRouteListActivity.onMarkerIcon5Click(activity, u);
                break;
            case 15:
                LongPressRouteListActivity.onMarkerIcon6Click(activity, u);
                break;
            case 16:
                LongPressRouteListActivity.onMarkerIcon7Click(activity, u);
                break;
            case 17:
                LongPressRouteListActivity.onMarkerIcon8Click(activity, u);
                break;
            case 18:
                LongPressRouteListActivity.onMarkerIcon9Click(activity, u);
                break;
            case 19:
                LongPressRouteListActivity.onCancelClick(activity, u);
                break;
            case 20:
                LongPressRouteListActivity.onConfirmClick(activity, u);
                break;
            case 21:
                LongPressRouteListActivity.onDeleteClick(activity, u);
                break;
            case 22:
                LongPressRouteListActivity.onEditClick(activity, u);
                break;
            case 23:
                LongPressRouteListActivity.onCloseExportClick(activity, u);
                break;
            default:
                // Kind 24 and any other unlisted value, negatives included, lead to dismiss.
                LongPressRouteListActivity.onDismissClick(activity, u);
        }
    }

}
