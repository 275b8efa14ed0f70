/*
 * Shows a cancelable alert titled with the app name. Its body reuses the checkbox dialog layout
 * with the checkbox hidden. Its OK button is handled by a DialogActionListener built with code 2
 * and this fragment.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.obvarex.android.mytracks.R;

public class ConfirmDialogFragment extends DialogFragment {
    public Context context;

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        // Stored before the superclass callback runs, so the field is set from attachment onward.
        this.context = context;
        super.onAttach(context);
    }

    @Override // androidx.fragment.app.DialogFragment
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = requireActivity().getLayoutInflater().inflate(R.layout.layout_checkboxdialog, null);
        ((CheckBox) inflate.findViewById(R.id.cb_dontshowagain)).setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name).setView(inflate).setCancelable(true).setPositiveButton(R.string.alert_ok_button, new DialogActionListener(2, this));
        return builder.create();
    }
}
