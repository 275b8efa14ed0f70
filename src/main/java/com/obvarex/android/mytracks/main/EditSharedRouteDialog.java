/*
 * Dialog fragment for editing a route's name, colour, line width and route type. newInstance packs
 * the values into arguments, and onCreate reads them back and registers an activity-result
 * launcher handled by MeasureListener. onCreateDialog inflates the layout, fills the fields and
 * wires the colour click, width watcher, type spinner and OK/Cancel buttons to helper listeners.
 * The host must implement RouteEditListener, which onAttach checks. updateWidthPreview uses
 * dialogView, so it works only after onCreateDialog has run.
 */
package com.obvarex.android.mytracks.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.DialogConfirmListener;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.RouteTypeAdapter;
import com.obvarex.android.mytracks.SpinnerSelectionListener;
import com.obvarex.android.mytracks.TextChangeWatcher;
import com.obvarex.android.mytracks.TrackUtils;

public class EditSharedRouteDialog extends androidx.fragment.app.DialogFragment {

    public String routeName;
    public int color, width, routeType;
    public EditText colorInput;
    public View dialogView;
    public RouteEditListener listener;
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> launcher;
    public Context context;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A host that does not implement RouteEditListener fails here, and the cast error is
            // rethrown with a message.
            listener = (RouteEditListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement EditSharedRouteDialogListener");
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "FMap onCreate---");
        Bundle args = getArguments();
        // Without arguments, all four fields keep their defaults: null name and zeros. A routeType
        // of 0 is then reset to 10 in onCreateDialog.
        if (args != null) {
            routeName = args.getString("name");
            color = args.getInt("color");
            width = args.getInt("width");
            routeType = args.getInt("routeType");
        }
        // Registration happens during creation because the Activity Result API rejects launchers
        // registered after the fragment has started.
        launcher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new MeasureListener(this));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.route_edit, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        EditText nameInput = dialogView.findViewById(R.id.et_route_edit_name);
        EditText widthInput = dialogView.findViewById(R.id.et_route_edit_width);
        colorInput = dialogView.findViewById(R.id.et_route_edit_color);
        colorInput.setOnClickListener(new ActionClickListener(this,0));
        widthInput.addTextChangedListener(new TextChangeWatcher(this, 2));
        nameInput.setText(routeName);
        // The colour is shown as unsigned uppercase hex; for example, -16776961 becomes "FF0000FF"
        // before it is formatted into the string resource.
        colorInput.setText(getString(R.string.str_dialog_color, Integer.toHexString(color).toUpperCase()));
        ImageView colorBox = dialogView.findViewById(R.id.iv_route_edit_color);
        // The colour swatch's drawable must be a GradientDrawable, which is filled with the
        // current colour.
        GradientDrawable sd = (GradientDrawable)colorBox.getDrawable();
        sd.setColor(color);
        widthInput.setText(String.valueOf(width));
        updateWidthPreview(width);
        String[] iconNames = getResources().getStringArray(R.array.routeTypes);
        Spinner icons = dialogView.findViewById(R.id.sp_route_edit_icon);
        // -9999 hides the whole icon row, and the spinner is then left without an adapter or
        // listener.
        if(routeType == -9999) {
            View row = dialogView.findViewById(R.id.layout_icon);
            row.setVisibility(View.GONE);
        }
        else {
            RouteTypeAdapter adapter = new RouteTypeAdapter(context);
            icons.setAdapter(adapter);
            icons.setOnItemSelectedListener(new SpinnerSelectionListener(this,4));
            // Valid types run from 10 to iconNames.length + 9. With 5 names, 10 to 14 are kept and
            // 15 or 3 becomes 10. The field itself is overwritten.
            if (routeType < 10 || routeType >= (iconNames.length + 10)) {
                routeType = 10;
            }
            int idx = TrackUtils.mapActivityIcon(routeType);
            icons.setSelection(idx);
        }
        builder.setTitle(R.string.str_route_edit_title).setView(dialogView)
                // Add action buttons
                .setPositiveButton(R.string.str_dialog_ok, new DialogConfirmListener(3,this,nameInput))
                .setNegativeButton(R.string.str_dialog_cancel, new DialogButtonListener(6));
        return builder.create();
    }

    public final void updateWidthPreview(int value) {
        TextView tf = dialogView.findViewById(R.id.tv_route_edit_width_sample);
        View demo = dialogView.findViewById(R.id.v_route_edit_width_sample);
        // Widths 0 to 40 show a line preview and hide the text view. Any other value reverses
        // this.
        if (value >= 0 && value <= 40) {
            tf.setVisibility(View.GONE);
            demo.setVisibility(View.VISIBLE);
            int width2;
            // A width of 0 means "use the default": the saved line-width preference is used,
            // falling back to 18 if it is missing or not a number, such as "abc".
            if(value > 0){
                width2 = value;
            }
            else{
                String w = TrackUtils.getSettingString(context, "pref_route_line_width", "18");
                try {
                    width2 = Integer.parseInt(w);
                } catch (NumberFormatException e) {
                    width2 = 18;
                }
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) demo.getLayoutParams();
            // The value is applied directly as the sample view's height in pixels.
            params.height = width2;
            demo.setLayoutParams(params);
            demo.setBackgroundColor(color);
        } else {
            tf.setVisibility(View.VISIBLE);
            demo.setVisibility(View.GONE);
        }
    }

    // The dialog with the arguments onCreate reads (name, colour, width, route type) — caller RoutePhotoActivity3's edit menu
    public static EditSharedRouteDialog newInstance(String name, int color, int width, int routeType) {
        EditSharedRouteDialog dialog = new EditSharedRouteDialog();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("color", color);
        args.putInt("width", width);
        args.putInt("routeType", routeType);
        dialog.setArguments(args);
        return dialog;
    }
}
