/*
 * Every item is placed by arithmetic from a single scroll offset. Item i goes to page i /
 * (rows*columns), and within that page to column i % columns and row (i % perPage) / columns. The
 * page is then shifted by offset along the scroll axis. fill lays out every visible cell again on
 * each layout and each scroll step, and reports the page to the listener. onMeasure sizes an
 * unconstrained height from the first item. Scrolling and the scroll bar values all come from
 * offset and the page size.
 */
package com.fenlatix.livechat.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays items out in pages of rows x columns cells, filled row by row. Orientation 1 puts the pages
 * side by side (horizontal scrolling), any other value stacks them (vertical scrolling). Without
 * an exact height the list is as tall as rows x the first item's height.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager {

    public interface OnPageChangeListener {
        void onPageSelected(int page);

        /**
         * Called on every scroll step with the page nearest to the current offset.
         */
        void onPageScrolled(int page);
    }

    public int rows;
    public int columns;
    public int orientation;
    /**
     * Pixels scrolled along the scroll axis, kept between 0 and (pageCount - 1) * pageSize.
     */
    public int offset;
    /**
     * Starts at -1 so that the first fill with items always reports a selected page, including
     * page 0.
     */
    public int page = -1;
    public OnPageChangeListener listener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = rows;
        this.columns = columns;
        this.orientation = orientation;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean horizontal() {
        return orientation == 1;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontal();
    }

    @Override
    public boolean canScrollVertically() {
        return !horizontal();
    }

    public int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public int pageSize() {
        return horizontal() ? pageWidth() : pageHeight();
    }

    public int pageCount(RecyclerView.State state) {
        int perPage = rows * columns;
        // Ceiling division: 9 items on 2x4 pages gives (9+7)/8 = 2 pages, and 0 items gives 0.
        return (state.getItemCount() + perPage - 1) / perPage;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // An exact height or an empty list uses the default measuring; otherwise item 0 is
        // measured at the width of one column.
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY || state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        View child = recycler.getViewForPosition(0);
        // Cell width example: width 400 with no padding and 4 columns gives 100; the height is
        // left unspecified so the item chooses it.
        child.measure(View.MeasureSpec.makeMeasureSpec((width - getPaddingLeft() - getPaddingRight()) / columns,
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a first item 120 high with 2 rows gives 240 plus the vertical padding.
        int height = child.getMeasuredHeight() * rows + getPaddingTop() + getPaddingBottom();
        recycler.recycleView(child);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped again because the item count or size may have shrunk since the
        // last scroll; with 0 items the upper bound is negative and the max gives 0.
        offset = Math.max(0, Math.min(offset, (pageCount(state) - 1) * pageSize()));
        fill(recycler, state);
    }

    public void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every attached view is scrapped, and only the cells that overlap the view's bounds are
        // added back below.
        detachAndScrapAttachedViews(recycler);
        int cellW = pageWidth() / columns;
        int cellH = pageHeight() / rows;
        int perPage = rows * columns;
        for (int i = 0; i < state.getItemCount(); i++) {
            int p = i / perPage;
            int left = getPaddingLeft() + (i % columns) * cellW;
            // Example with 2 rows and 3 columns: item 8 is on page 1, column 2, row (8 % 6) / 3 =
            // 0.
            int top = getPaddingTop() + (i % perPage) / columns * cellH;
            if (horizontal()) {
                left += p * pageWidth() - offset;
            } else {
                top += p * pageHeight() - offset;
            }
            // Cells lying wholly outside the view are skipped, so their items are never bound.
            if (left + cellW <= 0 || left >= getWidth() || top + cellH <= 0 || top >= getHeight()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(cellW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cellH, View.MeasureSpec.EXACTLY));
            layoutDecorated(child, left, top, left + cellW, top + cellH);
        }
        if (state.getItemCount() > 0 && pageSize() > 0) {
            // Picks the nearest page by rounding: with pages 300 wide, an offset of 160 rounds to
            // page 1.
            int current = Math.round(offset / (float) pageSize());
            if (listener != null) {
                listener.onPageScrolled(current);
            }
            // onPageSelected fires only when the rounded page changes, while onPageScrolled fires
            // on every fill.
            if (current != page) {
                page = current;
                if (listener != null) {
                    listener.onPageSelected(current);
                }
            }
        }
    }

    public int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, (pageCount(state) - 1) * pageSize());
        // The offset is clamped and the part of delta actually used is returned, so RecyclerView
        // sees the edge: offset 550, max 600 and delta 100 consume 50.
        int target = Math.max(0, Math.min(offset + delta, max));
        int consumed = target - offset;
        offset = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offset;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return offset;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // The extent is one page and the range is all pages, so the scroll bar thumb is one page
        // long.
        return pageWidth();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return pageHeight();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return pageCount(state) * pageWidth();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return pageCount(state) * pageHeight();
    }
}
