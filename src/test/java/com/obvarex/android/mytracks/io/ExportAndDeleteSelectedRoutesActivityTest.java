/*
 * Opens the export-or-delete choice screen for two selected routes and checks what it returns.
 * Choosing export, GPX and Drive, then submitting, gives result code 8 with the type and
 * destination as string extras. Choosing delete shows a warning built from the route count and
 * gives result code 3.
 */
package com.obvarex.android.mytracks.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.main.ExportAndDeleteSelectedRoutesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ExportAndDeleteSelectedRoutesActivityTest {

    private ExportAndDeleteSelectedRoutesActivity open() {
        // The number of selected routes goes in through this extra; the delete warning formats it,
        // so the expected text is delete_only_warning1 with 2.
        Intent intent = new Intent().putExtra("com.obvarex.android.mytracks.numberOfSelectedRoutes", 2);
        return Robolectric.buildActivity(ExportAndDeleteSelectedRoutesActivity.class, intent).setup().get();
    }

    @Test
    public void exportChoiceReturnsTypeAndDestination() {
        ExportAndDeleteSelectedRoutesActivity activity = open();
        // Mode, then type, then destination are picked before submit; the result carries them as
        // the upper-case strings GPX and GOOGLEDRIVE.
        activity.findViewById(R.id.export_mode).performClick();
        activity.findViewById(R.id.export_only_gpx).performClick();
        activity.findViewById(R.id.export_to_google_drive).performClick();
        activity.findViewById(R.id.submit_sync).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(8, shadow.getResultCode());
        assertEquals("GPX", shadow.getResultIntent().getStringExtra("com.obvarex.android.mytracks.exportType"));
        assertEquals("GOOGLEDRIVE", shadow.getResultIntent().getStringExtra("com.obvarex.android.mytracks.exportTo"));
    }

    @Test
    public void deleteChoiceWarnsAndReturnsDelete() {
        ExportAndDeleteSelectedRoutesActivity activity = open();
        activity.findViewById(R.id.delete_mode).performClick();
        assertEquals(activity.getString(R.string.delete_only_warning1, 2), ((TextView) activity.findViewById(R.id.text)).getText().toString());
        activity.findViewById(R.id.submit_sync).performClick();
        assertEquals(3, shadowOf(activity).getResultCode());
    }
}
