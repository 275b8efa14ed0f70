/*
 * Fills a grid with photo thumbnails for one of two activities, chosen by kind. getView recycles
 * cell views through a ThumbImageHolder kept in the view tag. It then asks Picasso to load the
 * photo, resize it to the activity's small-photo size and center-crop it into the holder's image.
 * Kind 0 builds a content URI from the photo id on TrackUtils.externalImagesUri, and any other
 * kind loads from the file path of the photo in RoutePhotoActivity3's own list. Count and items
 * come from the list passed in, for both kinds.
 */
package com.obvarex.android.mytracks;

import android.content.ContentUris;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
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
    /**
     * Backing list. Kind 0 casts it to ArrayList<PhotoBean>, so for that kind it must be an
     * ArrayList holding PhotoBean entries.
     */
    public final List items;

    public PhotoGridAdapter(MyAppCompatActivity activity, List items, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final int getCount() {
        // Both kinds report the size of items. For the non-zero kind, getView reads the photo from
        // RoutePhotoActivity3's list instead, so that list must match items in length and order.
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
        // The id is simply the position, so an id does not follow its photo if the list is
        // reordered.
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
                ThumbImageHolder holder;
                // A new view is inflated only when there is none to recycle, because a recycled
                // view already carries its holder in the tag.
                if(convertView == null){
                    convertView = RoutePhotoActivity2.getInflater(routeActivity).inflate(R.layout.imageitem, parent, false);
                    holder = new ThumbImageHolder();

                    holder.image = (ImageView)convertView.findViewById(R.id.icon_image);
                    convertView.setTag(holder);
                }else{
                    holder = (ThumbImageHolder)convertView.getTag();
                }
                Picasso p0 = Picasso.get();
                Uri uri = ContentUris.withAppendedId(TrackUtils.externalImagesUri, ((ArrayList<PhotoBean>)items).get(position).getId());
                RequestCreator r0 = p0.load(uri);
                int width = RoutePhotoActivity2.getSmallPhotoWidth(routeActivity);
                int height = RoutePhotoActivity2.getSmallPhotoHeight(routeActivity);
                // request and r0 are the same RequestCreator, so the resize and crop set here
                // apply to the load that into starts below.
                RequestCreator request = r0;
                request.resize(width, height);
                // center crop with centered gravity
                request.centerCrop(Gravity.CENTER);
                r0.into(holder.image);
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
                RequestCreator r = Picasso.get().load(((PhotoBean) RoutePhotoActivity3.getListPhotos(routeActivity).get(position)).getPath());
                RequestCreator request = r;
                request.resize(RoutePhotoActivity3.getSmallPhotoWidth(routeActivity), RoutePhotoActivity3.getSmallPhotoHeight(routeActivity));
                // center crop with centered gravity
                request.centerCrop(Gravity.CENTER);
                r.into(holder.image);
                return convertView;
            }
        }
    }
}
