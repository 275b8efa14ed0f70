/*
 * Runs a dialog where the user picks between exporting and deleting the selected routes, then
 * reports the choice to the caller through the activity result. Tapping one mode button hides the
 * other and reveals the shared check_option area. Submit then tells the modes apart only by
 * whether export_options is visible. Delete returns result code 3 with no data, export returns
 * code 8 with the chosen format and destination as extras, and cancel returns RESULT_OK with no
 * data.
 */
package com.obvarex.android.mytracks.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvarex.android.mytracks.R;

public class ExportAndDeleteSelectedRoutesActivity extends AppCompatActivity {

    /**
     * Holds this activity so the click listeners can resolve colors.
     */
    private Context mContext;

    /**
     * Bound to the export_mode view in onCreate; it switches the dialog into export mode.
     */
    private void onDeleteModeClick(View v) {
        TextView tv = findViewById(R.id.mode_text);
        tv.setTextColor(mContext.getColor(R.color.white));
        findViewById(R.id.mode_line).setBackgroundResource(R.color.white);
        findViewById(R.id.delete_mode).setVisibility(View.GONE);
        findViewById(R.id.check_option).setVisibility(View.VISIBLE);
        findViewById(R.id.text).setVisibility(View.GONE);
        ((RadioButton)findViewById(R.id.confirm_only)).performClick();
        ((RadioButton)findViewById(R.id.export_to_phone)).performClick();
    }

    /**
     * Bound to export_to_phone; the callback for becoming unchecked is ignored, so the text only
     * changes when a new destination is picked.
     */
    private void onExportTypeChecked(CompoundButton b, boolean isChecked) {
        if (isChecked) {
            TextView tv = findViewById(R.id.export_to_text);
            tv.setText(R.string.delete_only_warning2);
        }
    }

    private void onExportToChecked(CompoundButton b, boolean isChecked) {
        if (isChecked) {
            TextView tv = findViewById(R.id.export_to_text);
            tv.setText(R.string.export_only_warning3);
        }
    }

    /**
     * Cancel reports RESULT_OK without data, which the caller can tell apart from codes 3 and 8.
     */
    private void onCancelClick(View v) {
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private void onSubmitClick(View v) {
        // Delete mode hides export_options; if it is INVISIBLE, neither branch runs and the dialog
        // stays open.
        if (findViewById(R.id.export_options).getVisibility() == View.GONE) {
            setResult(3, null);
            finish();
        }
        else if (findViewById(R.id.export_options).getVisibility() == View.VISIBLE) {
            // Falls back to KML when none of GPX, CSV or KMZ is checked.
            String exportType;
            if (((RadioButton)findViewById(R.id.export_only_gpx)).isChecked())
                exportType = "GPX";
            else if (((RadioButton)findViewById(R.id.export_only_csv)).isChecked())
                exportType = "CSV";
            else if (((RadioButton)findViewById(R.id.export_only_kmz)).isChecked())
                exportType = "KMZ";
            else
                exportType = "KML";
            String exportTo;
            if (((RadioButton)findViewById(R.id.export_to_google_drive)).isChecked())
                exportTo = "GOOGLEDRIVE";
            else
                exportTo = "PHONE";
            Intent intent = new Intent();
            intent.putExtra("com.obvarex.android.mytracks.exportType", exportType);
            intent.putExtra("com.obvarex.android.mytracks.exportTo", exportTo);
            setResult(8, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_delete_routes);

        Log.d("MyTracks","ExportDeleteSelectedRoutes:onCreate---");

        mContext = this;

        // Defaults to 0 when the caller omits the count; it only feeds the delete warning text.
        int numberOfSelectedRoutes = getIntent().getIntExtra("com.obvarex.android.mytracks.numberOfSelectedRoutes", 0);

        // The options stay hidden until one of the two mode buttons is tapped.
        findViewById(R.id.check_option).setVisibility(View.GONE);
        findViewById(R.id.export_mode).setOnClickListener(this::onDeleteModeClick);
        findViewById(R.id.delete_mode).setOnClickListener(v -> {
            TextView tv = findViewById(R.id.sync_text);
            tv.setTextColor(mContext.getColor(R.color.white));
            findViewById(R.id.sync_line).setBackgroundResource(R.color.white);
            findViewById(R.id.export_mode).setVisibility(View.GONE);
            findViewById(R.id.check_option).setVisibility(View.VISIBLE);
            findViewById(R.id.export_options).setVisibility(View.GONE);
            TextView textView= findViewById(R.id.text);
            // getString substitutes numberOfSelectedRoutes into the warning's format placeholder.
            textView.setText(getString(R.string.delete_only_warning1, numberOfSelectedRoutes));
        });

        ((RadioButton)findViewById(R.id.export_to_phone)).setOnCheckedChangeListener(this::onExportTypeChecked);
        ((RadioButton)findViewById(R.id.export_to_google_drive)).setOnCheckedChangeListener(this::onExportToChecked);

        findViewById(R.id.cancel_sync).setOnClickListener(this::onCancelClick);
        findViewById(R.id.submit_sync).setOnClickListener(this::onSubmitClick);
    }
}
