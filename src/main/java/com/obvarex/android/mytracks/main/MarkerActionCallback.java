/*
 * Receives two kinds of activity results for the marker list, chosen by actionType. Type 0 handles
 * the marker edit screen: result code 3 deletes the current marker from the database and from both
 * lists, and code 4 copies the edited name, color and time into the selected marker and saves
 * them. Any other type handles the export file picker: on RESULT_OK it opens the chosen document
 * and writes the checked markers as KML, using a KmlMarkerWriter as holder for the writer and a
 * counter. It then closes the document and reports how many markers were written. Both branches
 * rely on state the list fragment set before launching: lastUpdateTime, selectedPosition,
 * selectedMarker and exportFileName.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.MyApplication;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.bean.MarkerBean;

import app.geometry.XmlUtils;
import com.obvarex.android.mytracks.TrackUtils;
import app.misc.KmlMarkerWriter;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the results of the marker edit screen and of the marker export file picker.
 */
public final class MarkerActionCallback implements androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>
{
    /**
     * 0 selects the edit-screen handling; any other value selects export.
     */
    public final int actionType;
    public final FragmentMarkerList markerList;
    
    public MarkerActionCallback(FragmentMarkerList markerList, int type)
    {
        this.actionType = type;
        this.markerList = markerList;
    }
    
    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult result)
    {
        switch(actionType)
        {
            case 0:
            {
                final androidx.activity.result.ActivityResult aResult = result;
                final int aResultCode = aResult.getResultCode();
                if (aResultCode == 3)
                {
                    // lastUpdateTime serves as the marker id here: it is the key for the database
                    // delete and for the match in the markers list.
                    long lastUpdateTime = markerList.lastUpdateTime;
                    TrackDatabase.deleteMarker(lastUpdateTime);
                    // markerItems is trimmed by position but markers by id, so selectedPosition
                    // must still point at the same marker.
                    markerList.markerItems.remove(markerList.selectedPosition);
                    // Only the first marker with that id is removed, then the loop stops.
                    for (int i = 0; i < markerList.markers.size(); i++)
                    {
                        if (((MarkerBean)markerList.markers.get(i)).getMid() == markerList.lastUpdateTime)
                        {
                            markerList.markers.remove(i);
                            break;
                        }
                    }
                    markerList.adapter.notifyDataSetChanged();
                    if (markerList.markers.isEmpty())
                    {
                        markerList.emptyTextView.setVisibility(View.VISIBLE);
                        markerList.emptyTextView.setText(R.string.app_no_markers_yet);
                        markerList.emptyView.setVisibility(View.GONE);
                    }
                    return;
                }
                // Result codes other than 3 and 4 change nothing.
                if (aResultCode == 4)
                {
                    final Intent data = aResult.getData();
                    Bundle bundle;
                    // A result without data or without extras is ignored.
                    if (data != null)
                    {
                        bundle = data.getExtras();
                    }
                    else
                    {
                        bundle = null;
                    }
                    if (bundle != null)
                    {
                        String title = bundle.getString("com.obvarex.android.mytracks.intentExtraName_markerName");
                        final int color = bundle.getInt("com.obvarex.android.mytracks.intentExtraName_markerColorId");
                        long makeTime = bundle.getLong("com.obvarex.android.mytracks.intentExtraName_markerTime");
                        // An empty name is stored as a single space, so the saved title is never
                        // the empty string.
                        if ("".equals(title))
                        {
                            title = " ";
                        }
                        markerList.selectedMarker.setColor(color);
                        markerList.selectedMarker.setTitle(title);
                        markerList.selectedMarker.setMakeTime(makeTime);
                        markerList.adapter.notifyDataSetChanged();
                        long lastUpdateTime = markerList.lastUpdateTime;
                        // The database update result is only logged; the in-memory marker has
                        // already been changed whatever it returns.
                        Log.d("MyTracks", "marker saved:" + TrackDatabase.updateMarker(color, title, lastUpdateTime, makeTime));
                    }
                }
                return;
            }
            default:
            {
                final androidx.activity.result.ActivityResult aResult = result;
                final Intent data = aResult.getData();
                final int aResultCode = aResult.getResultCode();
                // -1 is Activity.RESULT_OK. A cancelled picker or a missing URI writes nothing.
                if (data != null && aResultCode == -1)
                {
                    final Uri data2 = data.getData();
                    if (data2 != null)
                    {
                        Log.d("MyTracks", "uri:" + data2);
                        MyApplication.logEvent("ExportMarkers");
                        final Context requireContext = markerList.requireActivity();
                        final List markerItems = markerList.markerItems;
                        String string = markerList.exportFileName;
                        KmlMarkerWriter routeHelper = new KmlMarkerWriter();
                        routeHelper.source = requireContext;
                        routeHelper.results = markerItems;
                        try
                        {
                            // The document is opened through the content resolver so the picker's
                            // URI can be written to, and the placemark counter starts at 0.
                            routeHelper.writer = new PrintWriter(
                                    requireContext.getContentResolver().openOutputStream(data2));
                            routeHelper.index = 0;
                        }
                        catch (FileNotFoundException e)
                        {
                            // If the document cannot be opened, the error is logged, an alert is
                            // shown and nothing is written.
                            Log.d("MyTracks", ((FragmentActivity)routeHelper.source).getString(R.string.app_error_cannot_write)
                                    + e);
                            Log.e("MyTracks", "FileNotFoundException:", e);
                            new AlertDialog.Builder(markerList.requireContext())
                                    .setMessage(R.string.app_error_cannot_write)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }
                        Log.d("MyTracks", "Now begin to write kml file---");
                        Log.d("MyTracks", string + "\nwrite header---");
                        // Header: XML declaration, the kml root with the KML, gx and atom
                        // namespaces, an open and visible Document named after the export file, an
                        // author entry and four shared icon styles. Each placemark below points at
                        // the waypoint style.
                        if (routeHelper.writer != null)
                        {
                            ((PrintWriter)routeHelper.writer).println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                            ((PrintWriter)routeHelper.writer).println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"");
                            ((PrintWriter)routeHelper.writer).println("xmlns:gx=\"http://www.google.com/kml/ext/2.2\"");
                            ((PrintWriter)routeHelper.writer).println("xmlns:atom=\"http://www.w3.org/2005/Atom\">");
                            ((PrintWriter)routeHelper.writer).println("<Document>");
                            ((PrintWriter)routeHelper.writer).println("<open>1</open>");
                            ((PrintWriter)routeHelper.writer).println("<visibility>1</visibility>");
                            TrackUtils.printPrefixedLine(string, new StringBuilder("<name>"), "</name>", (PrintWriter)routeHelper.writer);
                            TrackUtils.printPrefixedLine("Created by My Tracks from Jordan Lee", new StringBuilder("<atom:author><atom:name>"),
                                    "</atom:name></atom:author>", (PrintWriter)routeHelper.writer);
                            routeHelper.writeIconStyle(32, 1, "start", "https://maps.google.com/mapfiles/kml/paddle/grn-circle.png");
                            routeHelper.writeIconStyle(32, 1, "end", "https://maps.google.com/mapfiles/kml/paddle/red-circle.png");
                            routeHelper.writeIconStyle(20, 2, "statistics", "https://maps.google.com/mapfiles/kml/pushpin/ylw-pushpin.png");
                            routeHelper.writeIconStyle(20, 2, "waypoint", "https://maps.google.com/mapfiles/kml/pushpin/blue-pushpin.png");
                        }
                        Log.d("MyTracks", string + "\nwrite markers---");
                        // The Folder is written whenever the list has items, even if none is
                        // checked; in that case it stays empty and the count stays 0.
                        if (markerItems.size() > 0)
                        {
                            final String string2 = requireContext.getString(R.string.cab_select_all);
                            if (routeHelper.writer != null)
                            {
                                // The folder takes its name from the select-all label.
                                TrackUtils.printPrefixedLine(string2, new StringBuilder("<Folder><name>"), "</name>", (PrintWriter)routeHelper.writer);
                                ((PrintWriter)routeHelper.writer).println("<open>1</open>");
                            }
                            Iterator iterator2 = markerItems.iterator();
                            while (iterator2.hasNext())
                            {
                                final MarkerBean markerBean = (MarkerBean)iterator2.next();
                                // Only checked markers are exported, and index counts them for the
                                // final message; for example, three checked out of five gives 3.
                                if (markerBean.getSelected() && routeHelper.writer != null)
                                {
                                    routeHelper.index++;
                                    final String title2 = markerBean.getTitle();
                                    final String value = String.valueOf(markerBean.getColor());
                                    // Coordinates are narrowed to float, so the file carries float
                                    // precision. KML takes longitude before latitude, which is the
                                    // order written below.
                                    final float latitude = (float)markerBean.getLatitude();
                                    final float longitude = (float)markerBean.getLongitude();
                                    final long makeTime2 = markerBean.getMakeTime();
                                    ((PrintWriter)routeHelper.writer).println("<Placemark>");
                                    TrackUtils.printPrefixedLine(title2, new StringBuilder("<name>"),
                                            "</name>", (PrintWriter)routeHelper.writer);
                                    TrackUtils.printPrefixedLine("", new StringBuilder("<description>"), "</description>",
                                            (PrintWriter)routeHelper.writer);
                                    ((PrintWriter)routeHelper.writer).println("<TimeStamp><when>" + XmlUtils.formatUtc(makeTime2)
                                                    + "</when></TimeStamp>");
                                    ((PrintWriter)routeHelper.writer).println("<styleUrl>#waypoint</styleUrl>");
                                    // The color string comes from an int, so this block is written
                                    // for every exported marker.
                                    if (value != null && !value.equals(""))
                                    {
                                        ((PrintWriter)routeHelper.writer).println("<ExtendedData>");
                                        ((PrintWriter)routeHelper.writer)
                                                .println("<Data name=\"color\"><value>" + value + "</value></Data>");
                                        ((PrintWriter)routeHelper.writer).println("</ExtendedData>");
                                    }
                                    ((PrintWriter)routeHelper.writer).println("<Point>");
                                    ((PrintWriter)routeHelper.writer).println("<coordinates>" + longitude + "," + latitude + "</coordinates>");
                                    ((PrintWriter)routeHelper.writer).println("</Point>");
                                    ((PrintWriter)routeHelper.writer).println("</Placemark>");
                                }
                            }
                            // Closes the folder opened above, inside the same non-empty-list
                            // check.
                            if (routeHelper.writer != null)
                            {
                                ((PrintWriter)routeHelper.writer).println("</Folder>");
                            }
                        }
                        Log.d("MyTracks", string + "\nwrite footer---");
                        // The footer closes Document and then kml, matching the header's nesting.
                        if (routeHelper.writer != null)
                        {
                            ((PrintWriter)routeHelper.writer).println("</Document>");
                            ((PrintWriter)routeHelper.writer).println("</kml>");
                        }
                        Log.d("MyTracks", "End of writing kml file.---");
                        // Closing flushes the PrintWriter and releases the document stream; the
                        // field is then cleared.
                        if (routeHelper.writer != null)
                        {
                            ((PrintWriter)routeHelper.writer).close();
                            routeHelper.writer = null;
                        }
                        Log.d("MyTracks", string + "\nFinished---");
                        // The completion dialog's message is formatted from the written count and
                        // the export file name.
                        Context dialogContext = markerList.requireContext();
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
                        builder.setTitle(2131951894);
                        final String string3 = markerList.getString(2131951997, new Object[]{
                                routeHelper.index, markerList.exportFileName});
                        builder.setMessage(string3);
                        builder.setPositiveButton(2131952564,
                                new DialogButtonListener(8));
                        builder.create().show();
                    }
                }
                return;
            }
        }
    }
}
