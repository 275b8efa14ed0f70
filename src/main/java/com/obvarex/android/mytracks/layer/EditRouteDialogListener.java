package com.obvarex.android.mytracks.layer;

import androidx.fragment.app.s_2;

public interface EditRouteDialogListener {
    void onConfirmButtonClicked(s_2 fragment, String newName, int lineColor, int lineWidth);
}
