/*
 * Snaps a RecyclerView to whole multiples of its visible extent. attach installs this object as
 * the fling listener and adds a scroll listener, and both call snap. A fling is consumed and
 * becomes a one-page move in the direction of its sign. When scrolling comes to rest, snap(0)
 * settles on the nearest boundary. A snap that already sits on a boundary scrolls nothing, so the
 * idle callback cannot loop.
 */
package app.ui.self;

import android.support.v7.widget.RecyclerView;

/**
 * Makes a paged list stop on page boundaries: a fling moves one page in its direction, and a drag
 * that ends between pages settles on the nearest one. A page is one visible extent of the list.
 */
public class PagerSnapAttacher extends RecyclerView.OnFlingListener {

    public RecyclerView list;

    public void attach(RecyclerView list) {
        this.list = list;
        list.setOnFlingListener(this);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    snap(0);
                }
            }
        });
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        // Only the sign of the velocity along the scroll axis counts; returning true keeps
        // RecyclerView from starting its own fling.
        snap(Integer.signum(manager != null && manager.canScrollHorizontally() ? velocityX : velocityY));
        return true;
    }

    /**
     * direction 0 goes to the nearest page, 1 to the next, -1 to the previous one.
     */
    public void snap(int direction) {
        RecyclerView.LayoutManager manager = list.getLayoutManager();
        if (manager == null) {
            return;
        }
        boolean horizontal = manager.canScrollHorizontally();
        int size = horizontal ? list.computeHorizontalScrollExtent() : list.computeVerticalScrollExtent();
        int offset = horizontal ? list.computeHorizontalScrollOffset() : list.computeVerticalScrollOffset();
        if (size <= 0) {
            return;
        }
        // With size 1000 and offset 2300, direction 0 gives page 2 (distance -300), 1 gives page 3
        // (+700) and -1 gives page 2 (-300); at exactly 2000, -1 goes to page 1 because of the
        // offset - 1.
        int page = direction == 0 ? Math.round(offset / (float) size)
                : direction > 0 ? offset / size + 1 : (offset - 1) / size;
        int distance = Math.max(page, 0) * size - offset;
        if (distance != 0) {
            list.smoothScrollBy(horizontal ? distance : 0, horizontal ? 0 : distance);
        }
    }
}
