/*
 * The screen starts with the colour passed in, or TrackUtils.blueColor when there is none, through
 * setColor. setColor stores the colour, paints the preview, writes its eight hex digits into the
 * text field and redraws the grid. Tapping a swatch goes through the same setColor. OK returns
 * colorPickerView.color with RESULT_OK, and Cancel returns RESULT_CANCELED with no data. The grid
 * adapter writes into the activity's preview and hexInput, so both views must be found before any
 * setColor call.
 */
package com.obvarex.android.mytracks.colorpicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.obvarex.android.mytracks.MyAppCompatActivity;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TextChangeWatcher;
import com.obvarex.android.mytracks.TrackUtils;

import java.util.Locale;

/**
 * Picks a route or layer colour from a grid of colours, or as 8 hex digits (AARRGGBB); takes and returns the
 * colour in the extra intentExtraName_routeColor, with RESULT_OK when confirmed.
 */
public class ColorPickerActivity extends MyAppCompatActivity {
    public static final String EXTRA_COLOR = "com.obvarex.android.mytracks.intentExtraName_routeColor";
    /**
     * 24 colours: 21 opaque, then the first blue, the red and the green again at alpha 0x80. The
     * array index is also the grid position and the item id.
     */
    static final int[] COLORS = {
            0xFF3A73E2, 0xFF1E88E5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342,
            0xFFC0CA33, 0xFFFDD835, 0xFFFFB300, 0xFFFB8C00, 0xFFF4511E, 0xFFE53935,
            0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF6D4C41, 0xFF757575,
            0xFF546E7A, 0xFF000000, 0xFFFFFFFF, 0x803A73E2, 0x80E53935, 0x8043A047};

    private boolean editFlag;
    private ColorPickerView colorPickerView;
    private EditText hexInput;
    private View preview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        preview = findViewById(R.id.color_picker_preview);
        hexInput = findViewById(R.id.color_picker_hex);
        colorPickerView = new ColorPickerView(this, findViewById(R.id.color_picker_grid));
        // The watcher is attached before the first setColor below, so the initial hex text also
        // reaches it.
        hexInput.addTextChangedListener(new TextChangeWatcher(this, 4));
        findViewById(R.id.color_picker_ok).setOnClickListener(v -> {
            // Returns the last colour given to setColor, from a swatch or from the intent; the hex
            // field's text is not read here.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_COLOR, colorPickerView.color));
            finish();
        });
        findViewById(R.id.color_picker_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Runs last, once the preview, the hex field and its watcher are all in place.
        colorPickerView.setColor(getIntent().getIntExtra(EXTRA_COLOR, TrackUtils.blueColor));
    }

    public static boolean getEditFlag(ColorPickerActivity activity) {
        return activity.editFlag;
    }

    public static void setEditFlag(ColorPickerActivity activity, boolean editFlag) {
        activity.editFlag = editFlag;
    }

    public static ColorPickerView getColorPickerView(ColorPickerActivity activity) {
        return activity.colorPickerView;
    }

    /** The grid of colours; the chosen colour shows in the preview and as hex text. */
    public static final class ColorPickerView extends BaseAdapter {
        private final ColorPickerActivity activity;
        /**
         * The chosen colour, package-private so the OK button can read it; it is 0 until setColor
         * first runs.
         */
        int color;

        ColorPickerView(ColorPickerActivity activity, GridView grid) {
            this.activity = activity;
            grid.setAdapter(this);
            // The tapped position indexes COLORS directly, matching getItem and getItemId.
            grid.setOnItemClickListener((parent, view, position, id) -> setColor(COLORS[position]));
        }

        public void setColor(int color) {
            this.color = color;
            activity.preview.setBackgroundColor(color);
            // %08X prints the int as unsigned hex, so 0xFF000000 becomes "FF000000" and 0x803A73E2
            // becomes "803A73E2".
            activity.hexInput.setText(String.format(Locale.US, "%08X", color));
            // Redraws the grid so that the swatch chosen before returns to full size and the new
            // one is drawn smaller.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            return COLORS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // A recycled view is reused as is, because every property it shows is set again below.
            View swatch = convertView != null ? convertView : new View(context);
            // 48 dp in pixels, e.g. 96 px square at a density of 2.0.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
            swatch.setBackgroundColor(COLORS[position]);
            // the chosen colour's swatch is drawn smaller, framed by the grid's background
            float scale = COLORS[position] == color ? 0.7f : 1f;
            swatch.setScaleX(scale);
            swatch.setScaleY(scale);
            // The hex text doubles as the accessibility label of each swatch.
            swatch.setContentDescription(String.format(Locale.US, "%08X", COLORS[position]));
            return swatch;
        }
    }
}
