/*
 * Static helpers that load an image into an ImageView through Glide, from a URL, from any model
 * Glide accepts, or from a resource id. They differ only in the options applied: none at all, the
 * default head through defaults, a placeholder the caller supplies, or a circle crop.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenlatix.livechat.R;

/**
 * Image loading through Glide. "OrDefault" forms with withDefault true show the default head
 * while loading and when the image is missing or fails.
 */
public class AvatarLoader {

    public static void loadUrl(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadAvatarOrDefault(Context context, Object url, boolean withDefault, ImageView imageView) {
        // url is an Object, so any model Glide accepts can be passed. The default head is used
        // only when withDefault is true.
        Glide.with(context).load(url).apply(defaults(withDefault)).into(imageView);
    }

    public static void loadAvatar(Context context, int resId, boolean withDefault, ImageView imageView) {
        Glide.with(context).load(resId).apply(defaults(withDefault)).into(imageView);
    }

    public static void loadUrlWithPlaceholder(Context context, String url, int placeholderResId, ImageView imageView) {
        // The same resource shows while loading and when loading fails.
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholderResId).error(placeholderResId))
                .into(imageView);
    }

    public static void loadWithPlaceholder(Context context, int resId, int placeholderResId, ImageView imageView) {
        Glide.with(context).load(resId)
                .apply(new RequestOptions().placeholder(placeholderResId).error(placeholderResId))
                .into(imageView);
    }

    public static void loadWithCircle(Context context, int resId, ImageView imageView) {
        // Crops the image to a circle, with no placeholder or error image.
        Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * When withDefault is false, the options are returned empty: no placeholder, error or fallback
     * image is set.
     */
    private static RequestOptions defaults(boolean withDefault) {
        RequestOptions options = new RequestOptions();
        if (withDefault) {
            // Placeholder covers loading, error covers a failed load and fallback covers a null
            // model, all with the same image.
            options = options.placeholder(R.mipmap.ic_default_header).error(R.mipmap.ic_default_header)
                    .fallback(R.mipmap.ic_default_header);
        }
        return options;
    }
}
