/*
 * Adapts a list of ReviewBean objects to a ListView. Each row shows the reviewer's name, a
 * relative time for when the review was made, and the review text. Row views are inflated once and
 * then reused. Their three TextViews are cached in a ReviewViewHolder stored as the row's tag.
 */
package com.obvarex.android.mytracks;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvarex.android.mytracks.bean.ReviewBean;

import java.util.List;

public final class ReviewListAdapter
extends BaseAdapter {
    public String timeFormat;
    public LayoutInflater inflater;
    public List reviews;

    // RouteReviewActivity's list: the reviews and the time format for yesterday's reviews
    public ReviewListAdapter(android.content.Context context, List reviews, String timeFormat) {
        this.inflater = LayoutInflater.from(context);
        this.reviews = reviews;
        this.timeFormat = timeFormat;
    }

    public final int getCount() {
        return this.reviews.size();
    }

    public final Object getItem(int n) {
        return this.reviews.get(n);
    }

    /**
     * The position doubles as the id, so ids are not stable across changes to the list.
     */
    public final long getItemId(int n) {
        return n;
    }

    public final View getView(int n, View view, ViewGroup viewGroup) {
        ReviewViewHolder reviewViewHolder;
        // A fresh row is inflated without being attached to the parent, and its views are looked
        // up once. A recycled row gets its holder back from the tag.
        if (view == null) {
            reviewViewHolder = new ReviewViewHolder();
            view = this.inflater.inflate(R.layout.review_row, viewGroup, false);
            reviewViewHolder.nameView = view.findViewById(2131297329);
            reviewViewHolder.timeView = view.findViewById(2131297313);
            reviewViewHolder.reviewView = view.findViewById(2131297349);
            view.setTag(reviewViewHolder);
        } else {
            reviewViewHolder = (ReviewViewHolder)view.getTag();
        }
        ReviewBean reviewBean = (ReviewBean)this.reviews.get(n);
        reviewViewHolder.nameView.setText(reviewBean.getMyName());
        // The make time goes to formatDateTimeRelative with style 16 and this adapter's
        // timeFormat.
        reviewViewHolder.timeView.setText(TrackUtils.formatDateTimeRelative(16, reviewBean.getMakeTime(), this.timeFormat, true));
        reviewViewHolder.reviewView.setText(reviewBean.getReview());
        // A null or empty name collapses the view with GONE. The other branch sets VISIBLE again
        // because a recycled row may have been hidden for an earlier item.
        if (reviewBean.getMyName() != null && !"".equals(reviewBean.getMyName())) {
            reviewViewHolder.nameView.setVisibility(View.VISIBLE);
            reviewViewHolder.nameView.setText(reviewBean.getMyName());
        } else {
            reviewViewHolder.nameView.setVisibility(View.GONE);
        }
        return view;
    }
}
