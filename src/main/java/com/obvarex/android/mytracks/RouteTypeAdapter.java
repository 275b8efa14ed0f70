/*
 * Supplies route-type rows built from two parallel resource arrays: icons from a TypedArray and
 * labels from a string array. The row count comes from the icons, so the labels array needs at
 * least as many entries, or building a row throws ArrayIndexOutOfBoundsException. Both getView and
 * getItem inflate a new row on every call without reusing convertView. getItem returns a View
 * rather than a data object, and the drop-down rows come from it.
 */
package com.obvarex.android.mytracks;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class RouteTypeAdapter extends BaseAdapter {

    public final Context context;
    public final TypedArray icons;
    public final String[] labels;

    public RouteTypeAdapter(Context context) {
        super();
        this.context = context;
        // The TypedArray is held open for the adapter's lifetime, because rows read from it on
        // demand.
        this.icons = context.getResources().obtainTypedArray(R.array.icons);
        this.labels = context.getResources().getStringArray(R.array.labels_in_route_detail);
    }

    // 返回样本的总数
    public int getCount() {
        // The icons array alone decides the count.
        return icons.length();
    }

    // 返回选中的对象
    public View getItem(int position) {
        // 设置视图布局，并且通过适配器适配
        View mView = LayoutInflater.from(context).inflate(R.layout.spinner_item_route_detail, null);
        // getResourceId gives 0 for an entry with no resource, and setImageResource(0) then shows
        // no image.
        int imgSource = icons.getResourceId(position, 0);
        ((ImageView) mView.findViewById(R.id.img_spinner_route_type)).setImageResource(imgSource);
        ((TextView)mView.findViewById(R.id.text_route_type)).setText(labels[position]);
        return mView;
    }

    // 获得id
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    // 获得视图
    public View getView(int position, View convertView, ViewGroup parent) {
        // 设置视图布局，并且通过适配器适配
        View mView = LayoutInflater.from(context).inflate(R.layout.spinner_item_route_detail, parent, false);
        // Inflating against parent with attachToRoot false applies the parent's layout parameters
        // without adding the row. getItem, by contrast, inflates with no parent.
        int imgSource = icons.getResourceId(position, 0);
        ((ImageView) mView.findViewById(R.id.img_spinner_route_type)).setImageResource(imgSource);
        ((TextView)mView.findViewById(R.id.text_route_type)).setText(labels[position]);
        return mView;
    }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are built by getItem, so they are inflated without a parent.
            return getItem(position);
        }
    }
