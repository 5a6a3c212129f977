/*
 * setItems builds one single-line HornTextView per horn, and ViewFlipper's timer switches between
 * them every three seconds. The showNext override is where each timed flip reports the new index
 * to the listener. The image flag must be set before setItems to affect the lines. paused both
 * stops the timer and keeps setItems from restarting it. With zero or one horn, flipping never
 * starts.
 */
package com.fenlatix.livechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ViewFlipper;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.Horn;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.HornTextView;

import java.util.List;

/**
 * Flips through horn messages one line at a time. After each flip the listener gets the index of
 * the horn now shown; flipping stops while paused.
 */
public class MarqueeView extends ViewFlipper {

    public interface MarqueeListener {
        default void onMarqueeItemChange(int index) {
        }

        default void onMarqueeFlip(int index) {
        }
    }

    /**
     * Both callbacks receive the same index on every report, so a listener can implement either
     * one.
     */
    public MarqueeListener listener;
    /**
     * When true, each line starts with the horn icon.
     */
    public boolean image;
    public boolean paused;

    public MarqueeView(Context context) {
        super(context);
        setFlipInterval(3000);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setMarqueeListener(MarqueeListener listener) {
        this.listener = listener;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            // Calls the superclass directly, so only the timer stops and the views and index stay
            // as they are.
            super.stopFlipping();
        } else if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public void setItems(List<Horn> horns) {
        // The timer is stopped before the old views are removed and the new ones built.
        stopFlipping();
        removeAllViews();
        for (Horn horn : horns) {
            HornTextView text = new HornTextView(getContext());
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setHorn(horn.getContent());
            if (image) {
                text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_horn, 0, 0, 0);
            }
            addView(text);
        }
        // An empty list leaves the view empty and sends no index to the listener.
        if (horns.size() > 0) {
            setDisplayedChild(0);
            // The first line is reported as index 0 straight away, since no flip will announce it.
            notifyItem(0);
        }
        if (horns.size() > 1 && !paused) {
            startFlipping();
        }
    }

    public void setHorns(List<Horn> horns) {
        setItems(horns);
    }

    @Override
    public void showNext() {
        super.showNext();
        // Runs after super.showNext has moved on, so the index reported is the line now shown,
        // wrapping from the last back to 0.
        notifyItem(getDisplayedChild());
    }

    public void notifyItem(int index) {
        if (listener != null) {
            listener.onMarqueeItemChange(index);
            listener.onMarqueeFlip(index);
        }
    }
}
