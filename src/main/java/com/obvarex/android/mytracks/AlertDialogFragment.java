package com.obvarex.android.mytracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class AlertDialogFragment extends androidx.fragment.app.DialogFragment {
    public AlertDialog dialog = null;
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {// recreated after rotation or a restore: the dialog it was given is gone, so it closes
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }
}
