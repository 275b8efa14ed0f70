/*
 * Adapter for the layer list. Each row shows a layer's name, a formatted timestamp, a visibility
 * checkbox, a menu button and a bar previewing the line color and width. Rows reuse their views
 * through a LayerViewHolder stored as the view tag. The checkbox writes the shown flag straight
 * into the tLayer table. The menu button carries its row position for the shared click listener.
 */
package com.obvarex.android.mytracks.layer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackDatabase;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.LayerBean;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class LayerListAdapter extends BaseAdapter {
    /**
     * Holds LayerBean items without a type parameter; getView casts each item it reads.
     */
    public final List layers;
    public final TrackDatabase owner;
    public final LayoutInflater inflater;
    public final int defaultColor;
    /**
     * Read once at construction, so a later change to the preference needs a new adapter.
     */
    public int defaultWidth;
    public final View.OnClickListener menuClickListener;

    public LayerListAdapter(Context context, TrackDatabase owner, ArrayList layers, LayerMenuClickListener menuClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.owner = owner;
        this.layers = layers;
        this.menuClickListener = menuClickListener;
        defaultColor = TrackUtils.getPrefInt(context, "pref_route_line_color", TrackUtils.blueColor);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String widthValue = prefs.getString("pref_route_line_width", "18");
        defaultWidth = 18;
        try { defaultWidth = Integer.parseInt(widthValue); } catch (NumberFormatException ignored){}
    }

    @Override
    public final int getCount() {
        return layers.size();
    }

    @Override
    public final Object getItem(int position) {
        return layers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayerViewHolder holder;
        // On first use, a row is inflated and its views are looked up once; recycled rows get
        // their holder back from the tag.
        if (convertView == null) {
            holder = new LayerViewHolder();
            convertView = inflater.inflate(R.layout.list_item_layer_info, parent, false);
            holder.nameView = convertView.findViewById(R.id.layer_name);
            holder.timeView = convertView.findViewById(R.id.layer_time);
            holder.shownCheck = convertView.findViewById(R.id.check_show);
            holder.colorButton = convertView.findViewById(R.id.color_button);
            holder.colorBar = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        } else {
            holder = (LayerViewHolder) convertView.getTag();
        }

        LayerBean layer = (LayerBean) layers.get(position);
        holder.nameView.setText(layer.getLayerName());
        // Format code 19 is passed as is to TrackUtils.formatTimestamp.
        holder.timeView.setText(TrackUtils.formatTimestamp(19, layer.getMakeTime()));
        holder.shownCheck.setChecked(layer.getShown());
        holder.shownCheck.setTag(layer.getLid());

        // The listener is replaced on every bind, so a recycled row always acts on the layer it
        // currently shows.
        holder.shownCheck.setOnClickListener(v -> {
            // show or hide the layer on the map
            boolean shown = ((android.widget.CheckBox) v).isChecked();
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("shown", shown ? 1 : 0);
            // The bean is updated only when the database update changes at least one row; if
            // nothing matches, the bean keeps its old flag.
            if (TrackDatabase.database.update("tLayer", values, "_id=?", new String[]{String.valueOf(layer.getLid())}) > 0) {
                layer.setShown(shown);
            }
        });
        // LayerMenuClickListener reads this position tag to find the selected layer.
        holder.colorButton.setTag(position);
        holder.colorButton.setOnClickListener(menuClickListener);

        int lineColor = layer.getColor();
        // A color of 0 means none is set, so the preference default is used.
        if (lineColor == 0) lineColor = defaultColor;
        int lineWidth = layer.getWidth();
        // Widths outside 1 to 40 fall back to the default, so both 0 and 50 draw at defaultWidth.
        if (lineWidth <= 0 || lineWidth > 40) lineWidth = defaultWidth;

        holder.colorBar.setBackgroundColor(lineColor);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.colorBar.getLayoutParams();
        // Kind 0 layers get a bar of zero height, which hides the preview.
        params.height = (layer.getLayerKind() == 0) ? 0 : lineWidth;
        holder.colorBar.setLayoutParams(params);
        return convertView;
    }
}
