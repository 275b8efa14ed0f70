/*
 * Backs a list of shared routes (SharedRouteBean), with one optional ad row at adPosition. Each
 * data row shows the sharer name, highlighted when it matches this device's id, plus country,
 * name, description, tinted type icon, duration, distance, photo count, favourite star, star
 * rating and review count. Cloud-icon clicks go to the supplied click listener with the row
 * position as the tag. Checkbox clicks update the bean and call onUpdate with its srid on the
 * fragment given as the listener. Filtering uses a SharedRouteFilter built over the same list,
 * with the mode passed in.
 */
package com.obvarex.android.mytracks.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.obvarex.android.mytracks.R;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.bean.SharedRouteBean;

import java.util.ArrayList;
import java.util.List;

public final class SharedRouteAdapter extends BaseAdapter implements Filterable {
    public int adPosition;
    public final int defaultColor;
    public final Context context;
    public final androidx.fragment.app.Fragment fragment;
    /**
     * A route shows as a favourite when this list contains its boxed srid, so entries must be
     * equal to the value getSrid returns.
     */
    public List favoriteIds;
    public final SharedRouteFilter filter;
    /**
     * Light grey background used to mark routes shared from this device.
     */
    public final int highlightColor;
    public final int iconCount;
    public final View.OnClickListener clickListener;
    public final LayoutInflater inflater;
    /**
     * Device id in hex, compared with each route's aid to find this user's own shares.
     */
    public final String userId;
    public final TypedArray typedIcons;
    public List routes;
    /**
     * memO becomes the filter's mode, and onClickListener serves the cloud icons. listener must be
     * a Fragment that also implements TrackUpdateListener, because it is cast to both.
     */
    public SharedRouteAdapter(Context context, ArrayList list, ArrayList list2, int adPosition, int memO, View.OnClickListener onClickListener, TrackUpdateListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.routes = list;
        this.favoriteIds = list2;
        TypedArray obtainTypedArray = context.getResources().obtainTypedArray(R.array.activityImgIds);
        this.typedIcons = obtainTypedArray;
        this.iconCount = obtainTypedArray.length();
        this.adPosition = adPosition;
        this.userId = TrackUtils.getDeviceIdHex(context);
        this.highlightColor = Color.rgb(221, 221, 221);
        this.clickListener = onClickListener;
        this.fragment = (androidx.fragment.app.Fragment) listener;
        List items = this.routes;
        // The filter gets its adapter, items and mode by field assignment, and items is the same
        // list reference as routes at this point.
        SharedRouteFilter shareRouteFileter = new SharedRouteFilter();
        shareRouteFileter.adapter = this;
        shareRouteFileter.items = items;
        shareRouteFileter.mode = memO;
        this.filter = shareRouteFileter;
        int color = TrackUtils.blueColor;
        this.defaultColor = context.getSharedPreferences("com.obvarex.android.mytracks.prefs", Context.MODE_PRIVATE).getInt("pref_route_line_color", color);
    }

    public final int getCount() {
        List list = this.routes;
        // A null route list yields an empty list view instead of an exception.
        return list == null ? 0 : list.size();
    }

    public final Object getItem(int i) {
        return this.routes.get(i);
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        SharedRouteBean srb;
        String ts;
        String distanceUnit;
        View view2 = view;
        RouteViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows take them from the
        // holder stored in the tag.
        if (view2 == null) {
            holder = new RouteViewHolder();
            view2 = this.inflater.inflate(R.layout.my_route_item, viewGroup, false);
            holder.sharedByText = view2.findViewById(R.id.sharedBy);
            holder.countryText = view2.findViewById(R.id.mr_country);
            holder.nameText = view2.findViewById(R.id.tv_route_item_name);
            holder.descText = view2.findViewById(R.id.tv_route_item_desc);
            holder.typeIcon = view2.findViewById(R.id.iv_route_item_iv);
            holder.cloudIcon = view2.findViewById(R.id.iv_route_item_cloud);
            holder.dateText = view2.findViewById(R.id.route_item_date);
            holder.timeText = view2.findViewById(R.id.route_item_time);
            holder.durationText = view2.findViewById(R.id.route_item_duration);
            holder.distanceText = view2.findViewById(R.id.route_item_distance);
            holder.photoCountText = view2.findViewById(R.id.route_item_photo_count);
            holder.photoIcon = view2.findViewById(R.id.route_item_photo_icon);
            holder.starIcon = view2.findViewById(R.id.routeItemStar);
            ImageView extraIcon = view2.findViewById(2131296692);
            holder.starsText = view2.findViewById(R.id.share_route_item_stars);
            holder.reviewsText = view2.findViewById(R.id.route_item_review_count);
            holder.adView = view2.findViewById(R.id.adView);
            holder.checkBox = view2.findViewById(R.id.routeCheckBox);
            view2.setTag(holder);
        } else {
            holder = (RouteViewHolder) view2.getTag();
        }
        // Each bind of the ad row hides the route data and loads a new ad.
        if (i == this.adPosition) {
            view2.findViewById(R.id.routeDataLayout).setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            holder.adView.loadAd(new AdRequest.Builder().build());
        } else {
            view2.findViewById(R.id.routeDataLayout).setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            // Positions after the ad map one bean back: with adPosition 2, row 4 binds routes[3].
            if (this.adPosition < 0) {
                srb = (SharedRouteBean) this.routes.get(i);
            } else if (i < this.adPosition) {
                srb = (SharedRouteBean) this.routes.get(i);
            } else {
                srb = (SharedRouteBean) this.routes.get(i - 1);
            }
            // Begin times under 1000 count as unknown, so date and time are blanked.
            if (srb.getBeginTime() < 1000) {
                holder.dateText.setText("");
                holder.timeText.setText("");
            }
            else {
                ts = TrackUtils.formatTimestamp(19, srb.getBeginTime());
                holder.dateText.setText(dates.DateFormatter.formatDate(this.context, srb.getBeginTime()));
                // The time is characters 11 to 18 of the formatted timestamp, which must be at
                // least 19 characters long.
                holder.timeText.setText(ts.substring(11, 19));
            }

            // The background is reset on every bind so that a recycled row does not keep another
            // route's highlight.
            holder.sharedByText.setBackgroundColor(Color.TRANSPARENT);
            if(srb.getMyName() == null) {
                holder.sharedByText.setText("");
            }
            else {
                holder.sharedByText.setText(srb.getMyName());
                // The highlight needs a non-null aid equal to this device's id, and a route with
                // no sharer name is never highlighted.
                if(srb.getAid() != null && this.userId.equals(srb.getAid())){
                    holder.sharedByText.setBackgroundColor(highlightColor);
                }
            }
            holder.cloudIcon.setOnClickListener(clickListener);
            // The tag is the adapter position, not the list index. With adPosition 2, row 4's icon
            // carries 4 while its bean is routes[3].
            holder.cloudIcon.setTag(i);
            String t = srb.getCountry();
            if (t == null || t.isEmpty()) {
                holder.countryText.setVisibility(View.GONE);
            } else {
                holder.countryText.setVisibility(View.VISIBLE);
                holder.countryText.setText(t);
            }
            t = srb.getRouteName();
            if (t == null || t.isEmpty()) {
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(t);
            }
            t = srb.getRouteDesc();
            // A description that is blank after trimming is hidden, and the name and country are
            // hidden only when null or empty.
            if (t == null || t.trim().isEmpty()) {
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(t);
            }
            int routeType = srb.getRouteType();
            int index = TrackUtils.mapActivityIcon(srb.getRouteType());
            // An icon index outside the typed array hides the type icon.
            if (index < 0 || index >= this.iconCount) {
                holder.typeIcon.setVisibility(View.GONE);
            } else {
                holder.typeIcon.setVisibility(View.VISIBLE);
                ImageView imageView = holder.typeIcon;
                int color = srb.getColor();
                // A stored colour of 0 means unset, so the saved default line colour is used
                // instead.
                if (color == 0) {
                    color = defaultColor;
                }
                Drawable icon = androidx.core.content.ContextCompat.getDrawable(context, typedIcons.getResourceId(index, 0));
                if(icon != null) {
                    // mutate keeps this tint on this row's copy of the icon only.
                    icon = icon.mutate();
                    icon.setTint(color);
                }

                imageView.setImageDrawable(icon);
            }
            holder.durationText.setText(TrackUtils.formatDuration(srb.getDuration()));
            distanceUnit = TrackUtils.getDistanceUnit(this.context, routeType);
            holder.distanceText.setText(TrackUtils.formatDistance(srb.getDistance(), distanceUnit, true));
            int photoCount = srb.getPhotos();
            if (photoCount == 0) {
                holder.photoIcon.setVisibility(View.INVISIBLE);
                holder.photoCountText.setVisibility(View.INVISIBLE);
            } else {
                holder.photoIcon.setVisibility(View.VISIBLE);
                holder.photoCountText.setVisibility(View.VISIBLE);
                holder.photoCountText.setText(String.valueOf(photoCount));
            }
            // The state, tag and listener are reset on each bind because recycled rows would
            // otherwise act on the previous route.
            holder.checkBox.setChecked(srb.getSelected());
            holder.checkBox.setTag(srb.getSrid());
            final SharedRouteBean route = srb;
            holder.checkBox.setOnClickListener(v -> {
                boolean checked = ((CheckBox) v).isChecked();
                route.setSelected(checked);
                ((TrackUpdateListener) fragment).onUpdate(route.getSrid(), checked);
            });
            // The star background is set on every bind in both cases, so recycled rows never keep
            // a stale star.
            if (this.favoriteIds.contains(srb.getSrid())) {
                holder.starIcon.setBackgroundResource(R.drawable.favorite_starred);
            }
            else {
                holder.starIcon.setBackgroundResource(R.drawable.ic_star_border_black_24);
            }
            int stars = srb.getStars();
            // Zero counts show as empty text: 4 stars and 0 reviews show "4" and "". str stays
            // empty unless reviews is non-zero.
            String str = "";
            ts = stars == 0 ? str : String.valueOf(stars);
            holder.starsText.setText(ts);
            int reviews = srb.getReviews();
            if (reviews != 0) {
                str = String.valueOf(reviews);
            }
            holder.reviewsText.setText(str);
        }
        return view2;
    }

    public final Filter getFilter() {
        return this.filter;
    }
}
