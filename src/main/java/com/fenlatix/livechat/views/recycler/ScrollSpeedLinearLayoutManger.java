/*
 * Linear RecyclerView layout manager whose smooth scrolls run at an adjustable pace and always end
 * with the target item aligned to the start edge. scrollSpeed is set from screen density by the
 * two setters. smoothScrollToPosition builds a LinearSmoothScroller that reads scrollSpeed each
 * time it computes its speed, so a setter call affects scrolls started afterwards.
 */
package com.fenlatix.livechat.views.recycler;

import android.support.v7.widget.LinearSmoothScroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 *
 * 可更改滚动速度的RecyclerView布局管理器
 */

public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    public Context context;
    /**
     * This initial value is always replaced in the constructor by setFastScrollSpeed.
     */
    public float scrollSpeed = .03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
        setFastScrollSpeed();
    }


    public void setSlowScrollSpeed() {
        // Density cancels in calculateSpeedPerPixel, so this gives 0.6 ms per pixel on any screen,
        // and setFastScrollSpeed gives 4 ms per pixel.
        scrollSpeed = context.getResources().getDisplayMetrics().density * 3f / 5f;
    }

    public void setFastScrollSpeed() {
        scrollSpeed = context.getResources().getDisplayMetrics().density * 4f;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from the base layout pass is caught and printed rather than propagated to
        // the caller.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
                    }
                    @Override
                    public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The scroller treats this value as milliseconds per pixel. For example,
                        // density 3 with the fast setting gives 12 / 3 = 4.
                        return scrollSpeed / displayMetrics.density;
                    }
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
                        // Returns the distance that moves the item's start onto the box start and
                        // ignores snapPreference. The target therefore always lands at the leading
                        // edge, even when it is already visible.
                        return (boxStart - viewStart);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
