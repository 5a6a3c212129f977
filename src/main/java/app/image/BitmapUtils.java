/*
 * Reads image dimensions, makes blurred copies of drawables for ImageViews, and recycles those
 * copies later. One shared instance keeps a weak set of the bitmaps that setBlurredImage created.
 * recycleImageViewBitmap frees a view's bitmap only when it is in that set, so bitmaps from
 * anywhere else are left alone. The blur draws the drawable into a small bitmap, runs a separable
 * box blur over its pixel array and writes the result back.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Bitmap helpers: image bounds, blurred copies for backgrounds, and freeing those copies.
 */
public class BitmapUtils {

    /**
     * Shared by every caller through getInstance, so madeHere covers every view that used it.
     */
    private static final BitmapUtils instance = new BitmapUtils();

    /** Blurred bitmaps made here; only these are recycled (the others belong to Glide). */
    private final Set<Bitmap> madeHere = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());

    public static BitmapUtils getInstance() {
        return instance;
    }

    /** Reads only the image's size (outWidth/outHeight). */
    public BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is allocated. The return value is ignored and the
        // size lands in options.
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public void recycleImageViewBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The view drops the drawable before recycling, so it is never left drawing a recycled
        // bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // remove both checks membership and drops the entry, so a second call for the same
            // bitmap does nothing. isRecycled skips a bitmap already freed elsewhere.
            if (bitmap != null && madeHere.remove(bitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /** Shows the drawable, blurred when blur is true. */
    public void setBlurredImage(ImageView imageView, Drawable drawable, boolean blur) {
        // A drawable with no intrinsic size, such as a plain color, is shown unchanged, since it
        // cannot be sized into a bitmap.
        if (!blur || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            imageView.setImageDrawable(drawable);
            return;
        }
        // Drawn at a quarter size, then box-blurred three times (close to a gaussian blur).
        int w = Math.max(1, drawable.getIntrinsicWidth() / 4);
        int h = Math.max(1, drawable.getIntrinsicHeight() / 4);
        // Example: a 1080 by 720 drawable is drawn into a 270 by 180 bitmap. Math.max keeps each
        // side at least 1 for drawables narrower than 4 pixels.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round blurs rows and then columns. Radius 4 gives a 9-pixel window, narrower at the
        // edges.
        for (int i = 0; i < 3; i++) {
            boxBlur(pixels, w, h, 4, true);
            boxBlur(pixels, w, h, 4, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        // Recorded so recycleImageViewBitmap may later free it.
        madeHere.add(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    /** One pass of a box blur with the given radius along rows (horizontal) or columns. */
    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        // Each line is blurred into out and copied back only when the whole line is done, so every
        // average uses that line's values from before this pass.
        int[] out = new int[len];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends. At i 0 with radius 4 it covers k 0 to 4,
                // so n is 5 rather than 9.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = px[horizontal ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha at 0 to 255. A signed shift would turn alpha
                    // above 127 negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel is the integer mean of its window. With radius 4, a sum is at most
                // 9 times 255, far inside int range.
                out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
            for (int i = 0; i < len; i++) {
                px[horizontal ? line * w + i : i * w + line] = out[i];
            }
        }
    }
}
