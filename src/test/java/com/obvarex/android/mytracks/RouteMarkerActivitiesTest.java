/*
 * Runs AddMarkerActivity and EditDeleteMarkerActivity on their own, with hand-built intents, and
 * reads back what each returns through setResult. The add test maps spinner positions and the
 * stop-time field onto result extras. The edit and delete tests share one helper that opens the
 * dialog on a marker named Bridge. Result codes differ by outcome: 9 after adding, 4 after an
 * edit, 3 after a delete.
 */
package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RouteMarkerActivitiesTest {

    @Test
    public void addMarkerReturnsTheChosenFrequencies() {
        AddMarkerActivity activity = Robolectric.buildActivity(AddMarkerActivity.class,
                new Intent().putExtra("com.obvarex.android.mytracks.intentExtraName_routeType1", 16)).setup().get();
        // The frequency panel is opened first so its spinners and stop fields take part in the
        // result.
        activity.findViewById(R.id.llyShowFrequencyPanel).performClick();
        ((Spinner) activity.findViewById(R.id.spSpeedMark)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spDistanceMark)).setSelection(3);
        // Spinner selection callbacks are posted, so the looper is idled before confirm reads the
        // chosen values.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.cbxStopMark).performClick();
        ((EditText) activity.findViewById(R.id.etStopTime)).setText("4");
        activity.findViewById(R.id.btnYes).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(9, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Speed spinner position 2 comes back as arrowFrequency 300 and distance spinner position
        // 3 as mark1km 5, which fixes the mapping from positions to returned values.
        assertEquals(300, result.getIntExtra("com.obvarex.android.mytracks.arrowFrequency", -1));
        assertEquals(5, result.getIntExtra("com.obvarex.android.mytracks.mark1km", -1));
        assertEquals(4, result.getIntExtra("com.obvarex.android.mytracks.autoMarkStop", -1));
        // The default box was never clicked, so setAsDefault must come back false; asking with a
        // default of true means a missing extra would also fail.
        assertFalse(result.getBooleanExtra("com.obvarex.android.mytracks.setAsDefault", true));
    }

    /**
     * Each test opens the same marker, Bridge with colour id 2; the time is in epoch milliseconds,
     * and the action string selects the edit/delete mode.
     */
    private static EditDeleteMarkerActivity editMarker(String action) {
        Intent intent = new Intent()
                .putExtra("com.obvarex.android.mytracks.intentExtraName_markerName", "Bridge")
                .putExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", 1_700_000_000_000L)
                .putExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", 2)
                .putExtra("com.obvarex.android.mytracks.intentExtraName_action_type", action);
        return Robolectric.buildActivity(EditDeleteMarkerActivity.class, intent).setup().get();
    }

    @Test
    public void editMarkerReturnsNameColourAndPickedTime() {
        EditDeleteMarkerActivity activity = editMarker("action_edit_delete_marker");
        activity.findViewById(R.id.llyEditMarkerEdit).performClick();
        ((EditText) activity.findViewById(R.id.etMarkerName)).setText("Old bridge");
        activity.findViewById(R.id.llyMarkerIcon7).performClick();
        // The date listener is called directly instead of through the picker, with a time 600_000
        // ms (ten minutes) after the marker's own.
        new RouteDateSetListener(activity, 3).onDateTimeSet(new Date(1_700_000_600_000L));
        activity.findViewById(R.id.btnYes).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(4, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Old bridge", result.getStringExtra("com.obvarex.android.mytracks.intentExtraName_markerName"));
        // Clicking the seventh icon layout sets colour id 7, replacing the 2 the intent carried.
        assertEquals(7, result.getIntExtra("com.obvarex.android.mytracks.intentExtraName_markerColorId", -1));
        assertEquals(1_700_000_600_000L, result.getLongExtra("com.obvarex.android.mytracks.intentExtraName_markerTime", 0));
    }

    @Test
    public void deleteMarkerReturnsDelete() {
        EditDeleteMarkerActivity activity = editMarker("action_edit_delete_marker");
        // Choosing delete and then confirming returns code 3; no result data is checked.
        activity.findViewById(R.id.llyEditMarkerDelete).performClick();
        activity.findViewById(R.id.btnYes).performClick();
        assertEquals(3, shadowOf(activity).getResultCode());
    }
}
