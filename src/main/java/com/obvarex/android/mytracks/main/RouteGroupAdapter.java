/*
 * Renders the child rows of an expandable route list from maps of string values keyed by field
 * name. Group rows keep the SimpleExpandableListAdapter binding, while getChildView replaces the
 * child binding. It reuses recycled views through a holder, shows or hides each field by its value
 * and tints the activity icon with the route's colour. It shows a selection checkbox only when
 * selectionListener is set.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class RouteGroupAdapter extends SimpleExpandableListAdapter {
   public final Context context;
   public final LayoutInflater inflater;
   /**
    * The same list the superclass was given, kept so getChildView can read each row's raw map.
    */
   public final List<List<Map<String, String>>> childData;
   /**
    * Icon resources indexed by activity type; iconCount bounds the valid indices.
    */
   public final TypedArray iconArray;
   public final int iconCount;
   public TrackUpdateListener selectionListener;
   /**
    * Read once at construction, so a changed preference only takes effect in a newly built
    * adapter; TrackUtils.blueColor applies when none is stored.
    */
   public final int lineColor;

   public RouteGroupAdapter(Context context, List<? extends Map<String, ?>> groupData, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, String[] childFrom, int[] childTo) {
      super(context, groupData, R.layout.imported_route_list_item_group, groupFrom, groupTo, childData, R.layout.imported_route_list_item_child, childFrom, childTo);

      this.context = context;
      this.inflater = LayoutInflater.from(context);

      // The unchecked cast requires every child map to hold String values, because rows are later
      // read as strings.
      @SuppressWarnings("unchecked")
      List<List<Map<String, String>>> typedChildData = (List<List<Map<String, String>>>) childData;
      this.childData = typedChildData;

      this.iconArray = context.getResources().obtainTypedArray(R.array.lookupTable_activity);
      this.iconCount = iconArray.length();
      SharedPreferences prefs = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE);
      this.lineColor = prefs.getInt("pref_route_line_color", TrackUtils.blueColor);
   }

   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      RouteViewHolder2 holder;
      View view;

      // A null convertView means a fresh row: inflate it, look up each child view once and store
      // the holder in the tag, so recycled rows skip findViewById.
      if (convertView == null) {
         holder = new RouteViewHolder2();
         view = inflater.inflate(R.layout.imported_route_list_item_child, parent, false);
         holder.routeName = view.findViewById(R.id.text_route_name);
         holder.routeDesc = view.findViewById(R.id.text_route_desc);
         holder.routeIcon = view.findViewById(R.id.image_route_icon);
         holder.colorBar = view.findViewById(R.id.image_color_bar);
         holder.beginDate = view.findViewById(R.id.text_begin_date);
         holder.beginTime = view.findViewById(R.id.text_begin_time);
         holder.duration = view.findViewById(R.id.text_duration);
         holder.distance = view.findViewById(R.id.text_distance);
         holder.photosLabel = view.findViewById(R.id.textLabel_photos);
         holder.photos = view.findViewById(R.id.text_photos);
         holder.checkBox = view.findViewById(R.id.Selected);
         view.setTag(holder);
      } else {
         view = convertView;
         holder = (RouteViewHolder2) view.getTag();
      }

      // Because rows are recycled, the fields below are set or hidden on each call so a reused
      // view does not keep the previous row's values.
      Map<String, String> item = childData.get(groupPosition).get(childPosition);

      holder.beginDate.setText(item.get("beginDate"));
      holder.beginTime.setText(item.get("beginTime"));

      String routeName = item.get("routeName");
      if (routeName == null || "".equals(routeName)) {
         holder.routeName.setVisibility(View.GONE);
      } else {
         holder.routeName.setVisibility(View.VISIBLE);
         holder.routeName.setText(routeName);
      }

      String desc = item.get("routeDesc");
      // The description is trimmed only for the emptiness test, so whitespace-only text hides it
      // while shown text keeps its spaces.
      if (desc == null || "".equals(desc.trim())) {
         holder.routeDesc.setVisibility(View.GONE);
      } else {
         holder.routeDesc.setVisibility(View.VISIBLE);
         holder.routeDesc.setText(desc);
      }

      int activityType = TrackUtils.mapActivityIcon(TrackUtils.parseIntOrDefault(0, item.get("routeType")));
      int color = TrackUtils.parseIntOrDefault(lineColor, item.get("color"));
      // Indices outside 0 to iconCount-1 hide the icon; with ten icons, a mapped type of 10 or -1
      // is hidden.
      if (activityType < 0 || activityType >= iconCount) {
         holder.routeIcon.setVisibility(View.GONE);
      } else {
         holder.routeIcon.setVisibility(View.VISIBLE);
         // A color of 0 falls back to the default line color
         int tint = color != 0 ? color : lineColor;
         Drawable drawable = ContextCompat.getDrawable(context, iconArray.getResourceId(activityType, 0));
         if (drawable != null) {
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setTint(tint);
         }
         holder.routeIcon.setImageDrawable(drawable);
      }

      holder.colorBar.setVisibility(View.GONE);

      if (selectionListener == null) {
         holder.checkBox.setVisibility(View.GONE);
      } else {
         // Only the exact string "1" marks the row as checked; the checkbox tag carries the row id
         // for the click listener.
         holder.checkBox.setChecked(Objects.equals(item.get("selected"), "1"));
         holder.checkBox.setTag(item.get("id"));
         holder.checkBox.setOnClickListener(new CheckClickListener(this, groupPosition, childPosition, 1));
      }

      holder.duration.setText(item.get("duration"));
      holder.distance.setText(item.get("distance"));

      String photos = item.get("photos");
      if (Objects.equals(photos, "0")) {
         // INVISIBLE rather than GONE keeps the photo label and value occupying their space in the
         // layout.
         holder.photosLabel.setVisibility(View.INVISIBLE);
         holder.photos.setVisibility(View.INVISIBLE);
      } else {
         holder.photosLabel.setVisibility(View.VISIBLE);
         holder.photos.setVisibility(View.VISIBLE);
         holder.photos.setText(photos);
      }

      return view;
   }
}
