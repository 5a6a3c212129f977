package app.image;

import com.yancy.gallerypick.inter.ImageLoader;

/**
 * The image loader handed to the picture picker (GalleryPick). The picker in use shows no
 * thumbnails, so nothing is called on it.
 */
public class GlideImageLoader implements ImageLoader {
}
