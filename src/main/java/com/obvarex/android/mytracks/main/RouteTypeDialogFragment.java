/*
 * Shows a dialog for choosing a route type, listing RouteTypeAdapter entries and sized as a share
 * of the screen. onAttach stores the context and the parent fragment, which must be a FragmentMap,
 * and onCreateDialog depends on that context being set. A tap on an entry goes to
 * DialogActionListener mode 0 along with this fragment.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteTypeAdapter;

public class RouteTypeDialogFragment extends androidx.fragment.app.DialogFragment {

    public FragmentMap mapFragment;
    public Context context;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A parent of another type throws ClassCastException with a new message; the original
            // exception is not attached.
            this.mapFragment = (FragmentMap) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement EditRouteTypeListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.label_dialog_route_type_title).setAdapter(new RouteTypeAdapter(this.context), new DialogActionListener(0, this)).create();
        // The window attributes are changed after show(). For example, a 1080×2000 screen gives a
        // dialog 864 pixels wide and 1400 pixels tall.
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.width = (int) ((float) metrics.widthPixels * 0.8F);
        attributes.height = (int) ((float) metrics.heightPixels * 0.7F);
        Log.d("MyTracks", "Dialog width=" + attributes.width + ", height=" + attributes.height);
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }
}
