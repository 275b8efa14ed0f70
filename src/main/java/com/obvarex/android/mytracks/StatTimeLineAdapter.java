/*
 * Feeds a ListView where each row is a usage period stored as a map with a duration, a distance
 * and a label. Each row draws two horizontal bars whose widths are scaled against the largest
 * duration and the largest distance in the list. The constructor computes the bar width and both
 * maxima once, so if the list changes afterwards these values stay as they were. getView reuses
 * row views through a StatRowHolder tag and highlights the row at selectedIndex.
 */
package com.obvarex.android.mytracks;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class StatTimeLineAdapter extends BaseAdapter {
    public final LayoutInflater inflater;
    /**
     * This is the screen width minus 140 dp, in pixels, and it is the width of the longest bar.
     * For example, 1080 px at density 3 gives 1080 - 420 = 660 px.
     */
    public final float imageWidth;
    public final boolean weekly;
    public final boolean showNickname;
    /**
     * The index of the highlighted row. It starts at 0 and is never changed inside this class.
     */
    public int selectedIndex;
    public long maxDuration;
    public float maxDistance;

    /**
     * The list must not be null. Each map needs a Long under duration and a Float under distance,
     * because a missing key unboxes null and throws NullPointerException. Any viewType other than
     * weekly leaves the labels as they are.
     */
    public StatTimeLineAdapter(final MyAppCompatActivity activity0, final ArrayList usageByMonthList0, final String viewType, final boolean showNickname0) {
        super();
        this.selectedIndex = 0;
        this.inflater = LayoutInflater.from(activity0);
        this.usageByMonthList = usageByMonthList0;
        this.weekly = viewType.equals("weekly");
        this.showNickname = showNickname0;
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity0.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float width = (float) displayMetrics.widthPixels;
        final float density = displayMetrics.density;
        this.imageWidth = width - (140 * density);
        this.maxDuration = 0L;
        this.maxDistance = 0.0f;
        // Both maxima start at zero, so they stay zero for an empty list or when all values are
        // zero.
        final Iterator<HashMap<String, Object>> iterator0 = usageByMonthList0.iterator();
        while (iterator0.hasNext()) {
            final HashMap<String, Object> usage = iterator0.next();
            final long duration = (Long) usage.get("duration");
            if (duration > this.maxDuration) {
                this.maxDuration = duration;
            }
            final float distance = (Float) usage.get("distance");
            if (distance > this.maxDistance) {
                this.maxDistance = distance;
            }
        }
    }
    @Override
    public final int getCount() {
        // A null list counts as empty.
        return this.usageByMonthList == null ? 0 : this.usageByMonthList.size();
    }
    @Override
    public final Object getItem(int position) {
        return this.usageByMonthList.get(position);
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        StatRowHolder statRowHolder;
        if (view == null) {
            statRowHolder = new StatRowHolder();
            view = inflater.inflate(R.layout.stat_row, viewGroup, false);
            statRowHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            statRowHolder.durationBar = view.findViewById(R.id.duration_bar);
            statRowHolder.distanceBar = view.findViewById(R.id.distance_bar);
            view.setTag(statRowHolder);
        } else {
            statRowHolder = (StatRowHolder) view.getTag();
        }
        HashMap<String, Object> usage = (HashMap<String, Object>) this.usageByMonthList.get(position);
        String str2 = (String) usage.get("yearMonth");
        if (this.showNickname) {
            statRowHolder.nameText.setText((String) usage.get("nickname") + "\n" + str2);
        } else {
            TextView textView2 = statRowHolder.nameText;
            if (this.weekly) {
                // Show the week number zero-padded (TrackDatabase already made it one-based).
                String[] strArray = str2.split("-");
                // Only labels that split into exactly two parts are rewritten; for example, x-5
                // becomes x-05 and x-12 stays x-12. If the second part is not a number, the error
                // is logged and the label is shown unchanged.
                if (strArray.length == 2) {
                    try {
                        int week = Integer.parseInt(strArray[1]);
                        str2 = strArray[0] + (week < 10 ? "-0" : "-") + week;
                    } catch (NumberFormatException e) {
                        Log.e("MyTracks", "StatTimeLineAdapter:NumberFormatException:", e);
                    }
                }
            }
            textView2.setText(str2);
        }
        LinearLayout.LayoutParams distanceBarParams = (LinearLayout.LayoutParams) statRowHolder.distanceBar.getLayoutParams();
        // The width is distance times imageWidth divided by maxDistance, truncated to an int. With
        // imageWidth 660, a distance of 5 against a maximum of 20 gives 165 px, and the longest
        // row fills all 660 px. When the maximum is 0, 0/0 gives NaN, which casts to a width of 0.
        LinearLayout.LayoutParams newDistanceBarParams = new LinearLayout.LayoutParams((int) (((Float) usage.get("distance") * this.imageWidth) / this.maxDistance), distanceBarParams.height);
        statRowHolder.distanceBar.setLayoutParams(newDistanceBarParams);
        LinearLayout.LayoutParams durationBarParams = (LinearLayout.LayoutParams) statRowHolder.durationBar.getLayoutParams();
        LinearLayout.LayoutParams newDurationBarParams = new LinearLayout.LayoutParams((int) ((((Long) usage.get("duration")).floatValue() * this.imageWidth) / this.maxDuration), durationBarParams.height);
        // A new LayoutParams has no margins, so the old top margin is copied back, and the left,
        // right and bottom margins become 0.
        newDurationBarParams.setMargins(0, durationBarParams.topMargin, 0, 0);
        statRowHolder.durationBar.setLayoutParams(newDurationBarParams);
        // The background is set on every call because a reused view may still have the highlight
        // from another position.
        if (position == this.selectedIndex) {
            view.setBackgroundResource(R.drawable.selected_background_ics);
        } else {
            view.setBackgroundResource(0);
        }
        return view;
    }
    public final ArrayList usageByMonthList;
}
