package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

public final class RouteListAdapter extends SimpleExpandableListAdapter {

    public final LayoutInflater inflater;
    public final List childData;
    public final TypedArray iconArray;
    public final int iconCount;
    public final int lineColor;
    public MyRouteListFragment selectionHandler;
    public final MyRouteListFragment owner;

    public RouteListAdapter(MyRouteListFragment fragment, Context context,
                            List group, String[] groupFrom, int[] groupTo,
                            List child, String[] childFrom, int[] childTo) {
        super(context, group, R.layout.folder_item, groupFrom, groupTo, child, R.layout.route_item, childFrom, childTo);
        owner = fragment;
        this.inflater = LayoutInflater.from(context);
        this.childData = child;

        Resources resources = context.getResources();
        this.iconArray = resources.obtainTypedArray(R.array.route_icons);
        this.iconCount = iconArray.length();

        this.lineColor = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE)
                .getInt("pref_route_line_color", TrackUtils.blueColor);
    }

    @Override
    public View getChildView(final int groupPos, final int childPos, boolean isLast,
                             View convertView, ViewGroup parent) {
        StatDateSetListener holder;
        if (convertView == null) {
            holder = new StatDateSetListener();
            convertView = inflater.inflate(R.layout.route_item, parent, false);
            holder.nameView = convertView.findViewById(R.id.route_item_name);
            holder.descView = convertView.findViewById(R.id.route_item_desc);
            holder.typeIconView = convertView.findViewById(R.id.route_item_type_icon);
            holder.cloudIconView = convertView.findViewById(R.id.route_item_cloud);
            holder.dateView = convertView.findViewById(R.id.route_item_date);
            holder.timeView = convertView.findViewById(R.id.route_item_time);
            holder.durationView = convertView.findViewById(R.id.route_item_duration);
            holder.distanceView = convertView.findViewById(R.id.route_item_distance);
            holder.photoIconView = convertView.findViewById(R.id.route_item_photo_icon);
            holder.photosView = convertView.findViewById(R.id.route_item_photos);
            holder.checkBox = convertView.findViewById(R.id.route_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (StatDateSetListener) convertView.getTag();
        }

        Map childMap = (Map) ((List) childData.get(groupPos)).get(childPos);

        holder.dateView.setText((CharSequence) childMap.get("beginDate"));
        holder.timeView.setText((CharSequence) childMap.get("beginTime"));

        String name = (String) childMap.get("routeName");
        if (name != null && !name.isEmpty()) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(name);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }

        String description = (String) childMap.get("routeDesc");
        if (description != null && !description.trim().isEmpty()) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(description);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        String typeStr = (String) childMap.get("routeType");
        int type = TrackUtils.routeTypeToIconIndex(TrackUtils.parseIntOrDefault(0, typeStr));

        String colorStr = (String) childMap.get("color");
        int pick = TrackUtils.parseIntOrDefault(lineColor, colorStr);

        if (type < 0 || type >= iconCount) {
            holder.typeIconView.setVisibility(View.GONE);
        } else {
            holder.typeIconView.setVisibility(View.VISIBLE);
            Drawable drawable = jb.e_2.x(owner.requireContext(), iconArray.getResourceId(type, 0));

            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setTint(pick != 0 ? pick : lineColor);
            }

            holder.typeIconView.setImageDrawable(drawable);
        }

        holder.cloudIconView.setVisibility(View.GONE);

        if (selectionHandler != null) {
            Object selected = childMap.get("selected");
            holder.checkBox.setChecked(Objects.equals(selected, "1"));
            holder.checkBox.setTag(childMap.get("id"));
            holder.checkBox.setOnClickListener(new CheckBoxClickListener(this, groupPos, childPos, 2));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.durationView.setText((CharSequence) childMap.get("duration"));
        holder.distanceView.setText((CharSequence) childMap.get("distance"));

        String photoCount = (String) childMap.get("photos");
        if (Objects.equals(photoCount, "0")) {
            holder.photoIconView.setVisibility(View.INVISIBLE);
            holder.photosView.setVisibility(View.INVISIBLE);
        } else {
            holder.photoIconView.setVisibility(View.VISIBLE);
            holder.photosView.setVisibility(View.VISIBLE);
            holder.photosView.setText(photoCount);
        }

        return convertView;
    }
}
