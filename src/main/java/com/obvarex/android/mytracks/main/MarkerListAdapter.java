/*
 * Provides list rows for markers to a list view, and delegates filtering to a ListSearchFilter
 * built over the same list. Each row shows a color icon, an optional thumbnail button, a selection
 * checkbox, the title and the marker's date and time. Icons are rendered once per color index into
 * markerBitmaps and shared by all rows. A checkbox click updates the marker's selected flag and
 * reports the marker id and new state to markerCallback.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.bean.MarkerBean;

import java.util.ArrayList;
import java.util.List;

public final class MarkerListAdapter extends BaseAdapter implements Filterable {

    /**
     * There is one cache slot per icon resource, so valid marker colors run from 0 to COLOR_COUNT
     * - 1.
     */
    public static final int COLOR_COUNT = TrackUtils.routeIconResIds.length;

    public final Context context;
    public final LayoutInflater inflater;
    public final View.OnClickListener actionClickListener;
    public final RouteUpdateListener markerCallback;
    public final ListSearchFilter filter;
    public final Bitmap[] markerBitmaps = new Bitmap[COLOR_COUNT];
    /**
     * getCount, getItem and getView all read this list, so any change to it must be followed by a
     * data-set notification to keep rows consistent.
     */
    public List markers;

    public MarkerListAdapter(Context context, ArrayList markers, View.OnClickListener actionClickListener, RouteUpdateListener markerCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.markers = markers;
        this.actionClickListener = actionClickListener;
        this.markerCallback = markerCallback;
        // The filter receives this adapter and the list as it is at construction.
        this.filter = new ListSearchFilter(this, this.markers, 0);
    }

    @Override
    public final int getCount() {
        return this.markers.size();
    }

    @Override
    public final Filter getFilter() {
        return this.filter;
    }

    @Override
    public final Object getItem(int position) {
        return this.markers.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so a given marker's id changes whenever the list order changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MarkerViewHolder holder;
        View itemView;
        // A row is inflated only when no recycled view is supplied; the holder is kept in the
        // row's tag so recycled rows skip the view lookups.
        if (convertView == null) {
            holder = new MarkerViewHolder();
            itemView = this.inflater.inflate(R.layout.fragment_markerlist_item, parent, false);
            holder.thumbnail = itemView.findViewById(R.id.itinerary_listitem_thumbnail);
            holder.checkBox = itemView.findViewById(R.id.itinerary_listitem_checkbox);
            holder.title = itemView.findViewById(R.id.itinerary_listitem_name);
            holder.subtitle = itemView.findViewById(R.id.itinerary_listitem_subtitle);
            holder.icon = itemView.findViewById(R.id.itinerary_listitem_image);
            holder.itemView = itemView;
            itemView.setTag(holder);
        } else {
            holder = (MarkerViewHolder) convertView.getTag();
            itemView = convertView;
        }

        Context context = this.context;
        MarkerBean marker = (MarkerBean) this.markers.get(position);
        int color = marker.getColor();
        // Colors outside the cache range, such as -1, hide the icon instead of indexing past the
        // array.
        if (color >= 0 && color < COLOR_COUNT) {
            holder.icon.setVisibility(View.VISIBLE);
            ImageView iconView = holder.icon;
            Bitmap[] bitmaps = this.markerBitmaps;
            Bitmap bitmap;
            if (bitmaps[color] == null) {
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, TrackUtils.routeIconResIds[color]);
                // A missing drawable leaves the cache slot empty and sets a null bitmap, so the
                // load is tried again for the next row with that color.
                if (drawable == null) {
                    bitmap = null;
                } else {
                    // cached icons are drawn at 60% of the drawable's size
                    int width = (int) ((float) drawable.getIntrinsicWidth() * 0.6F);
                    // A 48×48 drawable, for example, gives 28.8, which is truncated to a 28×28
                    // bitmap.
                    int height = (int) ((float) drawable.getIntrinsicHeight() * 0.6F);
                    drawable.setBounds(0, 0, width, height);
                    bitmaps[color] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    drawable.draw(new Canvas(bitmaps[color]));
                    bitmap = bitmaps[color];
                }
            } else {
                bitmap = bitmaps[color];
            }
            iconView.setImageBitmap(bitmap);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (this.actionClickListener == null) {
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            holder.thumbnail.setVisibility(View.VISIBLE);
            holder.thumbnail.setOnClickListener(this.actionClickListener);
            // The row position goes into the thumbnail's tag so one shared listener can tell which
            // row was tapped.
            holder.thumbnail.setTag(position);
        }

        holder.checkBox.setChecked(marker.getSelected());
        holder.checkBox.setTag(marker.getMid());
        // The listener is replaced on every bind and captures this row's marker, so a recycled
        // checkbox never reports the marker it showed before; the checked state is set first, so
        // setting it does not fire a report.
        holder.checkBox.setOnClickListener(v -> {
            boolean checked = ((android.widget.CheckBox) v).isChecked();
            marker.setSelected(checked);
            markerCallback.onUpdate(marker.getMid(), checked);
        });
        String title = marker.getTitle();
        if (title != null && !title.isEmpty()) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // makeTime is passed to formatDateTime as milliseconds since the epoch, and the flags show
        // both the date and the time.
        holder.subtitle.setText(android.text.format.DateUtils.formatDateTime(context, marker.getMakeTime(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_TIME));
        return itemView;
    }
}
