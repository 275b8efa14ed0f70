/*
 * Callback the host implements to receive a confirmed name, color and width.
 */
package com.obvarex.android.mytracks.layer;

import androidx.fragment.app.DialogFragment;

public interface EditRouteDialogListener {
    void onConfirmButtonClicked(DialogFragment fragment, String newName, int lineColor, int lineWidth);
}
