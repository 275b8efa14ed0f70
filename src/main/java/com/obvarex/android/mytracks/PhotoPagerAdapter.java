package com.obvarex.android.mytracks;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obvarex.android.mytracks.bean.PhotoBean;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends h3.a_2 {

    // 0 for RoutePhotoActivity2, 1 for SelectPhotosActivity
    public final int kind;
    public final MyAppCompatActivity activity;
    public final LayoutInflater inflater;
    public final ArrayList photos;

    public PhotoPagerAdapter(SelectPhotosActivity activity, Context context, ArrayList list) {
        this.kind = 1;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.photos = list;
    }

    public PhotoPagerAdapter(RoutePhotoActivity2 activity, Context context, ArrayList list) {
        this.kind = 0;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.photos = list;
    }

    @Override
    public final void a(ViewPager pager, Object object) {
        switch (this.kind) {
            case 0:
                pager.removeView((View) object);
                return;
            default:
                pager.removeView((View) object);
        }
    }

    @Override
    public final int c() {
        return photos.size();
    }

    @Override
    public final Object d(ViewPager pager, int position) {
        View imageLayout = inflater.inflate(R.layout.meimageitem, pager, false);
        com.obvarex.android.mytracks.ZoomImageView photoView = (ZoomImageView) imageLayout.findViewById(R.id.photo);
        com.squareup.picasso.v_2 p = com.squareup.picasso.v_2.d();
        Uri uri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, ((PhotoBean) photos.get(position)).getId());
        com.squareup.picasso.b0_2 r = new com.squareup.picasso.b0_2(p, uri);
        int width, height;
        switch (this.kind) {
            case 0:
                width = RoutePhotoActivity2.getPhotoWidth((RoutePhotoActivity2) activity);
                height = RoutePhotoActivity2.getPhotoHeight((RoutePhotoActivity2) activity);
                break;
            default:
                width = SelectPhotosActivity.getPhotoWidth((SelectPhotosActivity) activity);
                height = SelectPhotosActivity.getPhotoHeight((SelectPhotosActivity) activity);
        }
        r.b.a(width, height);
        r.b.g = ((PhotoBean) photos.get(position)).getOrientation();
        r.a();

        r.e(photoView);

        pager.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public final boolean e(View view, Object object) {
        switch (this.kind) {
            case 0:
                return view == object;
            default:
                return view == object;
        }
    }
}
