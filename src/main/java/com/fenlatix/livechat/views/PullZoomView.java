/*
 * A touch gesture is tracked with started: ACTION_DOWN clears it, and the first scroll change
 * after that fires onScrollStart before the usual onScrolled. lastX and lastY hold the position
 * from the previous onOverScrolled call and are handed to the listener along with the new one.
 * This lets the listener compare where the previous over-scroll step left off.
 */
package com.fenlatix.livechat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling to an OnScrollListener: onScrollStart on the first move
 * of a touch, onScrolled on every change, onOverScrolled when it hits an edge.
 */
public class PullZoomView extends ScrollView {

    public static class OnScrollListener {
        public void onScrollStart(int scrollX, int scrollY, int oldX, int oldY) {
        }

        public void onScrolled(int scrollY, int oldScrollY) {
        }

        public void onOverScrolled(int scrollX, int scrollY, int lastX, int lastY) {
        }
    }

    public OnScrollListener listener;
    public boolean started;
    public int lastX, lastY;

    public PullZoomView(Context context) {
        super(context);
    }

    public PullZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared before super dispatches, so the scrolling caused by this touch counts as a
            // new start.
            started = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Without a listener, started is never set, so a listener added mid-gesture still gets
            // onScrollStart.
            if (!started) {
                started = true;
                listener.onScrollStart(l, t, oldl, oldt);
            }
            listener.onScrolled(t, oldt);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Only clamped calls, that is calls at an edge, reach the listener. lastX and lastY are
        // updated on every call, so they hold the previous call's position.
        if (listener != null && (clampedX || clampedY)) {
            listener.onOverScrolled(scrollX, scrollY, lastX, lastY);
        }
        lastX = scrollX;
        lastY = scrollY;
    }
}
