/*
 * Supplies the pages of a photo ViewPager for three activities, told apart by the kind each
 * constructor fixes: 0 for RoutePhotoActivity2, 1 for SelectPhotosActivity and 2 for
 * RoutePhotoActivity3. Each page is a layout holding a ZoomImageView, which Picasso fills as its
 * Target. Before delivery the photo is resized to the activity's full photo size, rotated by the
 * photo's orientation and fitted inside those bounds. The page view itself is the key object
 * handed back to the pager, so destroyItem removes it directly and isViewFromObject compares by
 * identity.
 */
package com.obvarex.android.mytracks;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import android.view.ViewGroup;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.obvarex.android.mytracks.bean.PhotoBean;

import java.util.ArrayList;

public final class PhotoPagerAdapter extends PagerAdapter {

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

    // kind 2: RoutePhotoActivity3's shared photos, loaded from their paths
    public PhotoPagerAdapter(RoutePhotoActivity3 activity, Context context, ArrayList list) {
        this.kind = 2;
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
    public final void destroyItem(ViewGroup pager, int position, Object object) {
        switch (this.kind) {
            case 0:
                pager.removeView((View) object);
                return;
            default:
                pager.removeView((View) object);
        }
    }

    @Override
    public final int getCount() {
        return photos.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup pager, int position) {
        View imageLayout = inflater.inflate(R.layout.meimageitem, pager, false);
        com.obvarex.android.mytracks.ZoomImageView photoView = (ZoomImageView) imageLayout.findViewById(R.id.photo);
        Picasso p = Picasso.get();
        // The content URI is built for every kind but used only for kinds 0 and 1, because kind 2
        // loads from the photo's path.
        Uri uri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, ((PhotoBean) photos.get(position)).getId());
        RequestCreator r = kind == 2 ? p.load(((PhotoBean) photos.get(position)).getPath()) : p.load(uri);
        int width, height;
        // Kinds 0 and 2 take the size from their route activity, and every other kind takes it
        // from SelectPhotosActivity.
        switch (this.kind) {
            case 0:
                width = RoutePhotoActivity2.getPhotoWidth((RoutePhotoActivity2) activity);
                height = RoutePhotoActivity2.getPhotoHeight((RoutePhotoActivity2) activity);
                break;
            case 2:
                width = RoutePhotoActivity3.getPhotoWidth((RoutePhotoActivity3) activity);
                height = RoutePhotoActivity3.getPhotoHeight((RoutePhotoActivity3) activity);
                break;
            default:
                width = SelectPhotosActivity.getPhotoWidth((SelectPhotosActivity) activity);
                height = SelectPhotosActivity.getPhotoHeight((SelectPhotosActivity) activity);
        }
        r.resize(width, height);
        r.rotate(((PhotoBean) photos.get(position)).getOrientation());
        // centerInside scales the photo to fit within width by height without cropping, so the
        // ZoomImageView receives the whole image.
        r.centerInside();

        r.into(photoView);

        // The page is attached to the pager before it is returned, because the same view is the
        // key that destroyItem later removes.
        pager.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        switch (this.kind) {
            case 0:
                return view == object;
            default:
                return view == object;
        }
    }
}
