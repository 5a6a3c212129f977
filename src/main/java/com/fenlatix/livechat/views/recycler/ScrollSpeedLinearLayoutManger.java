package com.fenlatix.livechat.views.recycler;

import a.b.y.k.u0;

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
    public float scrollSpeed = .03f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context);
        this.context = context;
        setFastScrollSpeed();
    }


    public void setSlowScrollSpeed() {
        scrollSpeed = context.getResources().getDisplayMetrics().density * 3f / 5f;
    }

    public void setFastScrollSpeed() {
        scrollSpeed = context.getResources().getDisplayMetrics().density * 4f;
    }

    @Override
    public void onLayoutChildren(RecyclerView.w recycler, RecyclerView.c0 state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.c0 state, int position) {
        RecyclerView.b0 linearSmoothScroller =
                new u0(recyclerView.getContext()) {
                    @Override
                    public PointF a(int targetPosition) {
                        return ScrollSpeedLinearLayoutManger.this.computeScrollVectorForPosition(targetPosition);
                    }
                    @Override
                    public float w(DisplayMetrics displayMetrics) {
                        return scrollSpeed / displayMetrics.density;
                    }
                    @Override
                    public int t(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
                        return (boxStart - viewStart);
                    }
                };
        linearSmoothScroller.q(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
