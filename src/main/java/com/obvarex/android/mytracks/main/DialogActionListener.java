/*
 * One click listener serves three dialogs, chosen by actionType: 0 applies the chosen route type
 * to the map, 1 deletes every checked marker, and any other value opens the system app-details
 * settings screen for this app. The fragment passed in must match the type, because each branch
 * casts it to a specific fragment class.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MarkerBean;

import java.util.Iterator;

public final class DialogActionListener implements DialogInterface.OnClickListener
{
    public final int actionType;
    public final Fragment fragment;
    
    public DialogActionListener(int actionType, Fragment fragment)
    {
        this.actionType = actionType;
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(actionType)
        {
            case 0:
            {
                ((RouteTypeDialogFragment)fragment).mapFragment.setRouteType(which + 10);
                return;
            }
            case 1:
            {
                final FragmentMarkerList markerList = (FragmentMarkerList)fragment;
                Iterator iterator = markerList.markerItems.iterator();
                while (iterator.hasNext())
                {
                    final MarkerBean markerBean = (MarkerBean)iterator.next();
                    if (markerBean.getSelected())
                    {
                        final long mid = markerBean.getMid();
                        TrackDatabase.deleteMarker(mid);
                        // Removing through the iterator keeps the loop valid. The same bean is
                        // also dropped from the second list, where remove finds it by equality.
                        iterator.remove();
                        markerList.markers.remove(markerBean);
                    }
                }
                markerList.adapter.notifyDataSetChanged();
                // When no markers remain, the empty message is shown in place of the list view.
                if (markerList.markers.isEmpty())
                {
                    markerList.emptyTextView.setVisibility(View.VISIBLE);
                    markerList.emptyTextView.setText(R.string.app_no_markers_yet);
                    markerList.emptyView.setVisibility(View.GONE);
                }
                return;
            }
            default:
            {
                final Context context = ((ConfirmDialogFragment)fragment).context;
                // A package URI naming this app tells the settings screen which app to show.
                final Uri fromParts = Uri.fromParts("package", context.getPackageName(),
                        null);
                final Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(fromParts);
                context.startActivity(intent);
                return;
            }
        }
    }
}
