package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obvarex.android.mytracks.R;

/**
 * Tells that recording while the app is in the background needs the location permission "all the time",
 * and opens the app's settings page where it is granted (MainActivity5.showDialogOfBackgroundLocationHint).
 */
public class BackgroundRunHintDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.background_run_hint_title)
                .setMessage(R.string.background_run_hint_message)
                .setPositiveButton(R.string.background_run_hint_settings, (dialog, which) -> startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", requireContext().getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
