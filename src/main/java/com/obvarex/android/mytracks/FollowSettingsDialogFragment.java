/*
 * Builds the route-following settings dialog: a checkbox plus a table with two numeric fields for
 * buffer width and alarm distance. newInstance stores the starting values in the arguments Bundle,
 * and onCreate copies them back into the public fields. onAttach requires the host context to be a
 * RouteFollowingListener. onCreateDialog fills the views from those fields and wires up the
 * listener objects, each of which is handed this fragment.
 */
package com.obvarex.android.mytracks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import androidx.annotation.NonNull;

public class FollowSettingsDialogFragment extends androidx.fragment.app.DialogFragment {

    public int bufferWidth;
    public int alarmDistance;
    public boolean isFollowing;
    public RouteFollowingListener listener;

    /**
     * Values go into the arguments Bundle rather than straight into fields, because the framework
     * restores arguments when it recreates the fragment through its no-argument constructor;
     * fields set directly would be lost.
     */
    public static FollowSettingsDialogFragment newInstance(int bw, int al, boolean isFollowing) {
        FollowSettingsDialogFragment frag = new FollowSettingsDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean("isFollowing", isFollowing);
        args.putInt("bufferWidth", bw);
        args.putInt("alarmDistance", al);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // Attaching to a host that does not implement RouteFollowingListener fails here with a
            // ClassCastException.
            listener = (RouteFollowingListener) context;
        }
        catch (ClassCastException e) { throw new ClassCastException(" must implement EditRouteTypeListener"); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without newInstance has no arguments, so the fields keep their
        // defaults: 0, 0 and false.
        if (getArguments() != null) {
            isFollowing = getArguments().getBoolean("isFollowing");
            bufferWidth = getArguments().getInt("bufferWidth");
            alarmDistance = getArguments().getInt("alarmDistance");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_route_follow_setting, null);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox_follow_route);
        TableLayout tableLayout = dialogView.findViewById(R.id.TableLayout_follow_route);
        EditText et1 = dialogView.findViewById(R.id.et1_route_follow);
        EditText et2 = dialogView.findViewById(R.id.et2_route_follow);
        checkBox.setChecked(isFollowing);
        // The numeric fields are hidden while following is off. The checkbox listener is handed
        // the table so it can change this later.
        tableLayout.setVisibility(isFollowing? View.VISIBLE: View.GONE);
        // The ints are shown as plain decimal text, so a buffer width of 50 appears as "50".
        et1.setText(String.valueOf(bufferWidth));
        et2.setText(String.valueOf(alarmDistance));
        checkBox.setOnCheckedChangeListener(new TableVisibilityListener(this, tableLayout));
        // Index 0 tags the buffer-width field's watcher and index 1 the alarm-distance field's, so
        // both share one watcher class.
        et1.addTextChangedListener(new TextCounterWatcher(this, 0));
        et2.addTextChangedListener(new TextCounterWatcher(this, 1));
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(R.string.title_route_follow_dialog)
                .setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.s3_ok, new ConfirmClickListener(this, 0))
                .setNegativeButton(R.string.cancel, new DialogButtonListener(0));
        return builder.create();
    }
}
