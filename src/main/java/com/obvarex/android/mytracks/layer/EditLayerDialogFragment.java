/*
 * Dialog for editing a layer's name and, when the layer kind is nonzero, its line color and width.
 * onAttach reads the default color and width from preferences and binds the host as the listener.
 * onCreate loads the argument bundle and registers the color picker launcher. onCreateDialog
 * builds the view that the picker callback and updateWidthPreview both update later through
 * dialogView and layerColor. The OK button passes this fragment and the name field to
 * DialogConfirmListener.
 */
package com.obvarex.android.mytracks.layer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.obvarex.android.mytracks.DialogButtonListener;
import com.obvarex.android.mytracks.DialogConfirmListener;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TextChangeWatcher;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.colorpicker.ColorPickerActivity;

public class EditLayerDialogFragment extends DialogFragment {
    public Context hostContext;
    public String layerName;
    /**
     * A value of 0 means no color is set; onCreateDialog replaces it with defaultColor for nonzero
     * kinds.
     */
    public int layerColor;
    public int layerWidth;
    public int defaultColor;
    public int defaultWidth;
    /**
     * Set in onCreateDialog; the picker callback and updateWidthPreview read it, so they only work
     * after the dialog has been created.
     */
    public View dialogView;
    public EditText colorEdit;
    public ActivityResultLauncher<Intent> colorPickerLauncher;
    public EditRouteDialogListener listener;
    /**
     * Kind 0 hides the color and width controls and attaches none of their listeners.
     */
    public int layerKind;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        defaultColor = TrackUtils.getPrefInt(hostContext, "pref_route_line_color", TrackUtils.blueColor);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference is stored as a string, so it is parsed here.
        String widthValue = prefs.getString("pref_route_line_width", "18");
        // The fallback stays 18 when parsing fails, so a stored "abc" still gives a width of 18.
        defaultWidth = 18;
        try {
            defaultWidth = Integer.parseInt(widthValue);
        } catch (NumberFormatException ignored) {
        }
        try {
            // The host context must implement EditRouteDialogListener, otherwise attaching fails
            // with a ClassCastException.
            listener = (EditRouteDialogListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement EditSharedRouteDialogListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MyTracks", "ELDF:onCreate()---");
        Bundle bundle = getArguments();
        // Without arguments, the fields keep their defaults: null name and 0 for color, width and
        // kind, so the kind 0 layout is used.
        if (bundle != null) {
            layerName = bundle.getString("name");
            layerColor = bundle.getInt("color");
            layerWidth = bundle.getInt("width");
            layerKind = bundle.getInt("layerKind");
        }
        // The launcher is registered in onCreate, before the fragment starts, and the color
        // field's click handler reuses it.
        colorPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // A cancelled picker, or one that returns no data, leaves the current color unchanged.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) return;
            // If the extra is missing, the current color is kept as the default.
            layerColor = result.getData().getIntExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", layerColor);
            // A color such as 0xFF0000FF is shown as "FF0000FF" through the color_hex string
            // resource.
            colorEdit.setText(getString(R.string.color_hex, Integer.toHexString(layerColor).toUpperCase()));
            ((GradientDrawable) ((ImageView) dialogView.findViewById(R.id.color_show)).getDrawable()).setColor(layerColor);
            // The width is unchanged; the call only repaints the preview line in the new color.
            updateWidthPreview(layerWidth);
        });
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // The parent is null because the AlertDialog supplies the container.
        dialogView = inflater.inflate(R.layout.dialog_edit_track, null);

        View layerStatisticsView = dialogView.findViewById(R.id.layer_statistics);
        layerStatisticsView.setVisibility(View.GONE);

        final EditText name = dialogView.findViewById(R.id.name_edit);
        final EditText width = dialogView.findViewById(R.id.width_edit);
        colorEdit = dialogView.findViewById(R.id.color_edit);
        name.setText(layerName);

        // For kind 0, three rows are hidden by raw view id, and the color field and width field
        // get no listeners.
        if (layerKind == 0) {
            dialogView.findViewById(2131297224).setVisibility(View.GONE);
            dialogView.findViewById(2131297228).setVisibility(View.GONE);
            dialogView.findViewById(2131297229).setVisibility(View.GONE);
        } else {
            colorEdit.setOnClickListener(v -> {
                Intent intent = new Intent(hostContext, ColorPickerActivity.class);
                intent.putExtra("com.obvarex.android.mytracks.intentExtraName_routeColor", layerColor);
                colorPickerLauncher.launch(intent);
            });
            width.addTextChangedListener(new TextChangeWatcher(this, 1)); // 使用弹窗实例的监听器

            if (layerColor == 0) layerColor = defaultColor; //初始颜色，没有默认就用蓝色
            // The field, the swatch drawable and the preview line all show the same layerColor.
            colorEdit.setText(getString(R.string.color_hex, Integer.toHexString(layerColor).toUpperCase()));
            ImageView showColor = dialogView.findViewById(R.id.color_show);
            GradientDrawable drawable = (GradientDrawable) showColor.getDrawable();
            drawable.setColor(layerColor);

            // A stored width of 0 appears as "0" in the field, but the preview line draws it at
            // defaultWidth.
            width.setText(String.valueOf(layerWidth));
            updateWidthPreview(layerWidth);
        }

        builder.setTitle(R.string.edit_route_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogConfirmListener(2, this, name))
                .setNegativeButton(R.string.cancel, new DialogButtonListener(5));
        return builder.create();
    }

    /**
     * Values outside 0 to 40 show the hint and hide the line, so 41 shows the hint; 0 draws the
     * line at defaultWidth and 25 draws it 25 pixels high, in layerColor.
     */
    public final void updateWidthPreview(int l) {
        TextView hint = dialogView.findViewById(R.id.width_hint);
        View line = dialogView.findViewById(2131297404);
        if (l < 0 || l > 40) {
            hint.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            // defaultWidth comes from preferences and is not checked against the 0 to 40 range.
            if (l == 0) l = defaultWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
            params.height = l;
            line.setLayoutParams(params);
            line.setBackgroundColor(layerColor);
        }
    }
}
