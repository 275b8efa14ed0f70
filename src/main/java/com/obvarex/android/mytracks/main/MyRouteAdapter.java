/*
 * Backs a list of the user's MyRouteBean routes, with one optional ad row at adPosition. getView
 * reuses rows through a RouteViewHolder kept in the view tag. It either shows the ad or binds the
 * matching bean's time, name, description, tinted type icon, duration, distance and photo count.
 * Ticking a row's checkbox updates the bean and reports its lid to the TrackUpdateListener.
 * Searching goes through a ListSearchFilter built over the routes list.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.MyRouteBean;

import java.util.ArrayList;
import java.util.List;

public final class MyRouteAdapter extends BaseAdapter implements Filterable {
    /**
     * A negative value means no ad row. Otherwise the row at this position shows an ad, and later
     * positions map one bean back.
     */
    public int adPosition;
    /**
     * Tint for type icons of routes whose stored colour is 0. It is read once from the saved
     * line-colour preference, falling back to TrackUtils.blueColor.
     */
    public final int defaultColor;
    public final Context context;
    public final int iconCount;
    public final ListSearchFilter filter;
    public final LayoutInflater inflater;
    /**
     * Icon resources indexed by the value mapActivityIcon returns, and iconCount is its length.
     */
    public final TypedArray typedIcons;
    public final TrackUpdateListener listener;
    /**
     * The filter is built with the list reference held at construction time.
     */
    public List routes;
    public MyRouteAdapter(Context context, ArrayList beanList, int adPosition, TrackUpdateListener listener) {
        int defaultColor1;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.routes = beanList;
        TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.activityImgIds);
        this.typedIcons = obtainTypedArray;
        this.iconCount = obtainTypedArray.length();
        this.adPosition = adPosition;
        this.listener = listener;
        this.filter = new ListSearchFilter(this, this.routes, 1);
        defaultColor1 = TrackUtils.blueColor;
        this.defaultColor = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_line_color", defaultColor1);
    }

    public final int getCount() {
        return this.routes.size();
    }

    public final Object getItem(int i) {
        return this.routes.get(i);
    }

    public final long getItemId(int i) {
        // The id is the row position itself, not a route id.
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        MyRouteBean mrb;
        RouteViewHolder holder;
        View view2 = view;
        ViewGroup viewGroup2 = viewGroup;
        // The row layout is inflated and its views looked up only for a new row. A recycled row
        // gets them back from its tag.
        if (view2 == null) {
            holder = new RouteViewHolder();
            view2 = this.inflater.inflate(R.layout.route_item, viewGroup2, false);
            holder.nameText = view2.findViewById(R.id.tv_route_item_name);
            holder.descText = view2.findViewById(R.id.tv_route_item_desc);
            holder.typeIcon = view2.findViewById(R.id.iv_route_item_iv);
            holder.cloudIcon = view2.findViewById(R.id.iv_route_item_cloud);
            holder.dateText = view2.findViewById(R.id.route_item_date);
            holder.timeText = view2.findViewById(R.id.route_item_time);
            holder.durationText = view2.findViewById(R.id.route_item_duration);
            holder.distanceText = view2.findViewById(R.id.route_item_distance);
            holder.photoIcon = view2.findViewById(R.id.route_item_photo_icon);
            holder.photoCountText = view2.findViewById(R.id.route_item_photo_count);
            holder.checkBox = view2.findViewById(R.id.routeCheckBox);
            holder.adView = view2.findViewById(R.id.adView);
            // The cloud icon is hidden once at creation, and nothing in getView shows it again.
            holder.cloudIcon.setVisibility(View.GONE);
            view2.setTag(holder);
        } else {
            holder = (RouteViewHolder) view2.getTag();
        }
        // Each bind of the ad row hides the route data and issues a new ad request.
        if (i == this.adPosition) {
            view2.findViewById(R.id.routeDataLayout).setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            holder.adView.loadAd(new AdRequest.Builder().build());
        } else {
            view2.findViewById(R.id.routeDataLayout).setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            // With adPosition 3, row 2 binds routes[2] and row 5 binds routes[4]. With no ad row,
            // row i binds routes[i].
            if (this.adPosition < 0) {
                mrb = (MyRouteBean) this.routes.get(i);
            } else if (i < this.adPosition) {
                mrb = (MyRouteBean) this.routes.get(i);
            } else {
                mrb = (MyRouteBean) this.routes.get(i - 1);
            }
            // A begin time under 1000, such as 0, is treated as unknown, and both date and time
            // are cleared.
            if (mrb.getBeginTime() < 1000) {
                holder.dateText.setText("");
                holder.timeText.setText("");
            } else {
                String ts = TrackUtils.formatTimestamp(19, mrb.getBeginTime());
                holder.dateText.setText(dates.DateFormatter.formatDate(this.context, mrb.getBeginTime()));
                // Characters 11 to 18 of the formatted timestamp are shown as the time, so that
                // string must be at least 19 characters long.
                holder.timeText.setText(ts.substring(11, 19));
            }
            String t = mrb.getRouteName();
            if (t == null || t.isEmpty()) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(t);
            }
            t = mrb.getRouteDesc();
            // A description made only of spaces is hidden, but the name is hidden only when it is
            // null or empty.
            if (t == null || t.trim().isEmpty()) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(t);
            }
            int routeType = mrb.getRouteType();
            int index = TrackUtils.mapActivityIcon(routeType);
            String unit = TrackUtils.getDistanceUnit(this.context, routeType);
            // Route types whose icon index falls outside the icon array get no icon.
            if (index < 0 || index >= this.iconCount) {
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                ImageView imageView = holder.typeIcon;
                int color = mrb.getColor();
                if (color == 0) {
                    color = defaultColor;
                }
                Drawable icon = ContextCompat.getDrawable(context, typedIcons.getResourceId(index, 0));
                if(icon != null) {
                    // mutate gives this row its own drawable state, so the tint does not leak to
                    // other rows that use the same icon resource.
                    icon = icon.mutate();
                    icon.setTint(color);
                }

                imageView.setImageDrawable(icon);
            }
            // The checked state and tag are set on every bind, and the listener is replaced each
            // time, because a recycled row may still hold another route's values.
            holder.checkBox.setChecked(mrb.getSelected());
            holder.checkBox.setTag(mrb.getLid());
            final MyRouteBean route = mrb;
            holder.checkBox.setOnClickListener(v -> {
                boolean checked = ((CheckBox) v).isChecked();
                route.setSelected(checked);
                listener.onUpdate(route.getLid(), checked);
            });
            holder.durationText.setText(TrackUtils.formatDuration(mrb.getDuration()));
            holder.distanceText.setText(TrackUtils.formatDistance(mrb.getDistance(), unit, true));
            int count = mrb.getPhotos();
            if (count == 0) {
                // INVISIBLE keeps the space of the photo icon and count, so the row layout does
                // not shift when there are no photos.
                holder.photoIcon.setVisibility(View.INVISIBLE);
                holder.photoCountText.setVisibility(View.INVISIBLE);
            } else {
                holder.photoIcon.setVisibility(View.VISIBLE);
                holder.photoCountText.setVisibility(View.VISIBLE);
                holder.photoCountText.setText(String.valueOf(count));
            }
        }
        return view2;
    }

    public final Filter getFilter() {
        return this.filter;
    }
}
