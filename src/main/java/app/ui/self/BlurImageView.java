/*
 * Image view that loads a path or resource through Glide and hands the decoded drawable to
 * BitmapUtils.setBlurredImage, together with the blurEnabled flag read from the layout attributes.
 * A global-layout listener sets laidOut. Until that listener fires, load requests are posted to
 * the view's queue as PendingImageLoad instead of starting at once. Both paths end in an
 * ImageTarget. When the view leaves the window, its bitmap is passed to BitmapUtils for recycling.
 */
package app.ui.self;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;

import app.image.BitmapUtils;

/**
 * app.ui.self.BlurImageView
 *
 */
public class BlurImageView extends android.support.v7.widget.AppCompatImageView {

    /**
     * Only the global layout listener sets this, and nothing here clears it, so it stays true
     * across later layouts and reattachment.
     */
    public boolean laidOut;

    public boolean blurEnabled;
    public android.widget.ImageView imageView;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.BlurImageView);
        // Blur stays on when the attribute is absent.
        blurEnabled = typedArray.getBoolean(R.styleable.BlurImageView_blurEnabled, true);
        typedArray.recycle();
        imageView=this;

        // The listener stays registered and runs on every layout pass, but only the first pass
        // changes laidOut.
        getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                laidOut = true;
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        // The view is handed to BitmapUtils for recycling before super.onDetachedFromWindow runs.
        BitmapUtils.getInstance().recycleImageViewBitmap(this);
        super.onDetachedFromWindow();
    }

    // 布局完成前改为post延后加载
    public void setImgPath(String path) {
        if (laidOut) {
            // Glide is bound to the application context, so the request follows the application's
            // lifecycle rather than an activity's.
            com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(path).into(new ImageTarget(this));
        } else {
            // View.post queues the load on the UI thread, or holds it until attach when the view
            // has no window yet.
            post(new PendingImageLoad(this, path));
        }
    }

    public void setImgRes(int resId) {
        if (laidOut) {
            com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(resId).into(new ImageTarget(this));
        } else {
            post(new PendingImageLoad(this, resId));
        }
    }

    public class PendingImageLoad implements Runnable {

        public android.widget.ImageView imageView;

        public String path;

        public int resId;

        public PendingImageLoad(android.widget.ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        public PendingImageLoad(android.widget.ImageView imageView, int resId) {
            this.imageView = imageView;
            this.resId = resId;
        }

        @Override
        public void run() {
            // A nonzero resId selects the resource load. The path constructor leaves resId at its
            // default of 0, so it takes the path branch.
            if (resId != 0) {
                com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(resId).into(new ImageTarget(imageView));
            } else {
                com.bumptech.glide.Glide.with(BaseApplication.getAppContext()).load(path).into(new ImageTarget(imageView));
            }
        }
    }

    public class ImageTarget extends com.bumptech.glide.request.target.SimpleTarget<android.graphics.drawable.Drawable> {

        public android.widget.ImageView imageView;

        public ImageTarget(android.widget.ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(android.graphics.drawable.Drawable resource, com.bumptech.glide.request.transition.Transition<? super android.graphics.drawable.Drawable> glideAnimation) {
            // ImageTarget is an inner class, so blurEnabled is the enclosing view's flag at the
            // moment the drawable arrives, whichever view the imageView field holds.
            BitmapUtils.getInstance().setBlurredImage(imageView, resource, blurEnabled);
        }
    }

}
