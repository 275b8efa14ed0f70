package com.obvarex.android.mytracks.layer;

import androidx.fragment.app.DialogFragment;

// The layer screen's answer to the remove dialog (RemoveLayerDialogFragment)
public interface LayerActionListener {
    void onRemoveButtonClick(DialogFragment dialog);
}
