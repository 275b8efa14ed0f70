/*
 * Draws marker rows of an expandable list from per-group lists of maps, showing a description, a
 * time, a coloured icon and an optional checkbox; group rows keep SimpleExpandableListAdapter's
 * own binding. Each icon is drawn once per colour index into a bitmap cache kept for the adapter's
 * life. Checkboxes are shown only when selectionListener is set before the rows are drawn, and
 * clicks go to CheckClickListener with the row's positions.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;


/**
 * Adapter for the expandable marker list.
 */
public final class MarkerChildAdapter extends SimpleExpandableListAdapter {

    public final Context context;
    public final LayoutInflater inflater;

    public final List childData;
    public RouteUpdateListener selectionListener;

    /**
     * Upper bound for a usable colour index; an index outside 0 to iconCount-1 hides the icon.
     */
    public static final int iconCount = TrackUtils.routeIconResIds.length;
    /**
     * One slot per icon resource, filled on first use by getIconBitmap.
     */
    public final Bitmap[] iconCache = new Bitmap[TrackUtils.routeIconResIds.length];

    /**
     * Passed as the default to parseIntOrDefault when reading each row's colour; read from
     * preferences once, at construction.
     */
    public final int lineColor;

    public MarkerChildAdapter(Context context,
                              List groupData, String[] groupFrom, int[] groupTo,
                              List childData, String[] childFrom, int[] childTo) {
        super(context, groupData, R.layout.folder_item, groupFrom, groupTo,
                childData, R.layout.marker_item, childFrom, childTo);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.childData = childData;

        this.lineColor = TrackUtils.getPrefInt(context, "pref_route_line_color", TrackUtils.blueColor);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        MarkerViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row takes its holder
        // from the tag.
        if (convertView == null) {
            holder = new MarkerViewHolder();
            convertView = inflater.inflate(R.layout.marker_item, parent, false);
            holder.checkBox = convertView.findViewById(R.id.marker_checkbox);
            holder.title = convertView.findViewById(R.id.marker_name);
            holder.subtitle = convertView.findViewById(R.id.marker_when);
            holder.icon = convertView.findViewById(R.id.marker_icon);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (MarkerViewHolder) convertView.getTag();
        }

        // childData must hold, for each group, a List of Maps keyed by the strings read below; any
        // other shape throws ClassCastException here.
        Map mapData = (Map) ((List) childData.get(groupPosition)).get(childPosition);

        holder.title.setText((CharSequence) mapData.get("markerDesc"));
        holder.subtitle.setText((CharSequence) mapData.get("makeTime"));

        String colorStr = (String) mapData.get("color");
        int colorIndex = TrackUtils.parseIntOrDefault(lineColor, colorStr);

        if (colorIndex < 0 || colorIndex >= iconCount) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageBitmap(getIconBitmap(colorIndex));
        }

        // The checked state comes from the row's "selected" value being the string "1", and the
        // row id is kept in the tag for the click handler.
        if (selectionListener != null) {
            Object selected = mapData.get("selected");
            holder.checkBox.setChecked(Objects.equals(selected, "1"));
            holder.checkBox.setTag(mapData.get("id"));
            holder.checkBox.setOnClickListener(new CheckClickListener(this, groupPosition, childPosition, 0));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    // Icons are scaled to 60% and cached per color index.
    private Bitmap getIconBitmap(int colorIndex) {
        // Returns null when the drawable cannot be loaded and caches nothing, so the next call
        // tries again. Example: an icon of 40 by 40 pixels gives a 24 by 24 bitmap.
        if (iconCache[colorIndex] == null) {
            int iconResId = TrackUtils.routeIconResIds[colorIndex];
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, iconResId);
            if (drawable == null) return null;

            int w = (int) (drawable.getIntrinsicWidth() * 0.6f);
            int h = (int) (drawable.getIntrinsicHeight() * 0.6f);
            drawable.setBounds(0, 0, w, h);

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            iconCache[colorIndex] = bitmap;
        }
        return iconCache[colorIndex];
    }

}
