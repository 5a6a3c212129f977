/*
 * Fills a banner ImageView from path by first calling AvatarLoader.loadAvatarOrDefault with false,
 * then having Glide load the same path into that view.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import com.bumptech.glide.Glide;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        AvatarLoader.loadAvatarOrDefault(context, path, false, imageView);
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
