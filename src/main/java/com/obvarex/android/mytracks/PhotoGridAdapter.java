package com.obvarex.android.mytracks;

import android.content.ContentUris;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvarex.android.mytracks.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGridAdapter extends BaseAdapter {

    // selects which activity type this adapter serves
    public final int kind;
    public final MyAppCompatActivity activity;
    public final List items;

    public PhotoGridAdapter(MyAppCompatActivity activity, List items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        switch(this.kind) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        switch(this.kind) {
            case 0:
                return items.get(position);
            default:
                return items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        switch(this.kind) {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch(this.kind) {
            case 0: {
                RoutePhotoActivity2 routeActivity = (RoutePhotoActivity2) activity;
                NoteImageHolder holder;
                if(convertView == null){
                    convertView = RoutePhotoActivity2.getMInflater(routeActivity).inflate(R.layout.imageitem, parent, false);
                    holder = new NoteImageHolder();

                    holder.image = (ImageView)convertView.findViewById(R.id.icon_image);
                    convertView.setTag(holder);
                }else{
                    holder = (NoteImageHolder)convertView.getTag();
                }
                com.squareup.picasso.v_2 p0 = com.squareup.picasso.v_2.d();
                Uri uri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, ((ArrayList<PhotoBean>)items).get(position).getId());
                com.squareup.picasso.b0_2 r0 = new com.squareup.picasso.b0_2(p0, uri);
                int width = RoutePhotoActivity2.getSmallPhotoWidth(routeActivity);
                int height = RoutePhotoActivity2.getSmallPhotoHeight(routeActivity);
                com.squareup.picasso.z_2 request = r0.b;
                request.a(width, height);
                // center crop with centered gravity
                if (request.f) {
                    throw new IllegalStateException("Center crop can not be used after calling centerInside");
                }
                request.d = true;
                request.e = 17;
                r0.d(holder.image);
                return convertView;
            }
            default: {
                RoutePhotoActivity3 routeActivity = (RoutePhotoActivity3) activity;
                ThumbImageHolder holder;
                if(convertView == null){
                    convertView = RoutePhotoActivity3.getMInflater(routeActivity).inflate(R.layout.imageitem, parent, false);
                    holder = new ThumbImageHolder();

                    holder.image = (ImageView)convertView.findViewById(R.id.icon_image);
                    convertView.setTag(holder);
                }else{
                    holder = (ThumbImageHolder)convertView.getTag();
                }
                com.squareup.picasso.b0_2 r = com.squareup.picasso.v_2.d().e(((PhotoBean) RoutePhotoActivity3.getListPhotos(routeActivity).get(position)).getPath());
                com.squareup.picasso.z_2 request = r.b;
                request.a(RoutePhotoActivity3.getSmallPhotoWidth(routeActivity), RoutePhotoActivity3.getSmallPhotoHeight(routeActivity));
                // center crop with centered gravity
                if (request.f) {
                    throw new IllegalStateException("Center crop can not be used after calling centerInside");
                }
                request.d = true;
                request.e = 17;
                r.d(holder.image);
                return convertView;
            }
        }
    }
}
