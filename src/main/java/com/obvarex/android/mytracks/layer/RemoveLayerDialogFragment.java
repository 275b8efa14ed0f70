/*
 * A confirmation dialog that shows the layer's name and, on OK, hands itself to the host
 * activity's LayerActionListener; Cancel goes to a DialogButtonListener.
 */
package com.obvarex.android.mytracks.layer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.R;

/**
 * Asks whether the chosen layer is to be removed; the layer screen removes it on OK.
 */
public class RemoveLayerDialogFragment extends DialogFragment {
    /**
     * Set only by the one-argument constructor; when the no-argument constructor is used it stays
     * null and the message is empty.
     */
    public String layerName;
    public LayerActionListener listener;

    public RemoveLayerDialogFragment() {
    }

    public RemoveLayerDialogFragment(String layerName) {
        this.layerName = layerName;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement LayerActionListener, or this cast throws
        // ClassCastException.
        listener = (LayerActionListener) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove)
                .setMessage(layerName)
                .setPositiveButton(R.string.ok, (dialog, which) -> listener.onRemoveButtonClick(this))
                .setNegativeButton(R.string.cancel, new DialogButtonListener(5))
                .create();
    }
}
