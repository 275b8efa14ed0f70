package com.obvarex.android.mytracks;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obvarex.android.mytracks.main.EditSharedRouteDialog;
import com.obvarex.android.mytracks.main.GroupRouteListFragment;
import com.obvarex.android.mytracks.main.MyRouteListFragment;

/**
 * Item choice of the list screens' spinners: kind 4 the route type of EditSharedRouteDialog; kind 5 the group spinner
 * of GroupRouteListFragment (shows the chosen group's routes from the database and asks the server for the ones
 * shared since); kind 6 the folder mode of MyRouteListFragment (kept, then the routes shown by that folder).
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final Object owner;
    public final int kind;

    public SpinnerSelectionListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (kind) {
            case 4:
                ((EditSharedRouteDialog) owner).routeType = position + 10;
                return;
            case 5: {
                GroupRouteListFragment fragment = (GroupRouteListFragment) owner;
                if (position < 0 || position >= fragment.groups.size()) return;
                long sgid = fragment.groups.get(position).getSgid();
                fragment.lastLoadTime = sgid;
                fragment.displayGroupRoutes(sgid);
                fragment.requestGroupSync(sgid);
                return;
            }
            case 6: {
                MyRouteListFragment fragment = (MyRouteListFragment) owner;
                fragment.savedFolderMode = position;
                TrackUtils.setPrefInt(fragment.requireContext(), "PREF_FOLDER_IN_MY_ROUTE_LIST", position);
                fragment.loadGroupedRoutes(position);
                return;
            }
            default:
                Log.d("MyTracks", "Unhandled spinner kind: " + kind);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
