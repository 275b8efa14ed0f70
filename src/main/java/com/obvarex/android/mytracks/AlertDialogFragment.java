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
        return dialog;
    }
}
