/*
 * Drives the marker share screen from start to finish. Markers are written straight into the
 * database and one is deselected, then the share screen is built over the running main activity.
 * The test checks three things: only selected markers are listed, sharing with no group chosen
 * only prompts, and once a group is built through the group button the share succeeds with a count
 * of two. startApp, waitForText and buildGroupFrom are inherited from ServerJobSupport.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvarex.android.mytracks.main.MainActivity5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Share the selected markers with a group, the group built from the share screen's group button. */
@RunWith(RobolectricTestRunner.class)
public class MarkerShareActivityTest extends ServerJobSupport {
    @Test
    public void selectedMarkersAreSharedWithTheChosenGroup() {
        // The main activity is started before any insert, and the share intent below uses it as
        // its context.
        MainActivity5 main = startApp();
        long now = System.currentTimeMillis();
        // Times run oldest to newest: Top three seconds ago, Hut two, Lake one.
        TrackDatabase.insertMarker(now - 3000, new double[]{31.5, 0}, new double[]{121.2, 0}, "Top", 1);
        long hut = TrackDatabase.insertMarker(now - 2000, new double[]{31.6, 0}, new double[]{121.3, 0}, "Hut", 2);
        TrackDatabase.insertMarker(now - 1000, new double[]{31.7, 0}, new double[]{121.4, 0}, "Lake", 3);
        // Only Hut is deselected; the listing check below relies on the other two counting as
        // selected.
        TrackDatabase.setMarkerSelected(hut, false);

        MarkerShareActivity share = Robolectric.buildActivity(MarkerShareActivity.class,
                new Intent(main, MarkerShareActivity.class)).setup().visible().get();
        // Lake comes before Top, so the list is newest first, and Hut is missing because it was
        // deselected.
        assertTrue(shows(share.findViewById(R.id.markerShareTextView), "Lake, Top"));
        ((EditText) share.findViewById(R.id.markerShareEditTextName)).setText("Ann");
        // Sharing before any group is chosen sends nothing; the screen only asks for a group.
        share.findViewById(R.id.markerShareBtnShare).performClick();
        waitForText(share, R.string.please_select_group);

        share.findViewById(R.id.markerShareBtnGroup).performClick();
        // The newly built group is expected to become the spinner's selection with no further
        // click.
        buildGroupFrom(share, "Hikers");
        assertEquals("Hikers", ((Spinner) share.findViewById(R.id.markerShareGroupSpinner)).getSelectedItem());

        share.findViewById(R.id.markerShareBtnShare).performClick();
        // The count of 2 matches Top and Lake, the selected markers.
        waitForText(share, R.string.markers_shared_succeed_with_count, 2);
    }
}
