/*
 * Pages through a list of Photo entries in a ViewPager, creating one zoomable PhotoView per page
 * on demand and loading its image from the photo's URL. instantiateItem adds the view to the
 * container and returns that same view as the page key. isViewFromObject matches a view to its key
 * by identity, and destroyItem removes the view again. A tap anywhere on a page goes to the
 * optional OnPhotoClickListener, with no page index passed along.
 */
package app.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenlatix.livechat.bean.Photo;

import java.util.List;

import app.image.AvatarLoader;
import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * getCount treats null as zero pages, so the pager asks for no position until setPhotos
     * supplies a list.
     */
    public List<Photo> photos;
    public Context context;


    /**
     * Checked for null at tap time, so it can be set or cleared after pages already exist.
     */
    public OnPhotoClickListener listener;

    public PhotoPagerAdapter(Context context) {
        this.context=context;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // A fresh view is built for every page; nothing is reused, because destroyItem discards
        // the view.
        PhotoView photoView = new PhotoView(container.getContext());
        AvatarLoader.loadAvatarOrDefault(context, photos.get(position).getImgUrl(),false, photoView);
        // Add the view to the pager and return it
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The tag records the page index; the click handler below does not read it.
        photoView.setTag(position);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onPhotoClick();
                }
            }
        });
        // Returning the view itself as the key is what lets isViewFromObject use a plain ==
        // comparison.
        return photoView;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view returned by instantiateItem, so it can be cast straight back and
        // removed.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return photos==null?0:photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    // Makes the pager rebuild every page when the data set changes
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }


    /**
     * Fired by a tap on any page; it receives no index or photo.
     */
    public interface OnPhotoClickListener{
        void onPhotoClick();
    }
}
