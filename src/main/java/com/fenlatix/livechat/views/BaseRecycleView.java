/*
 * Any adapter given to this view is wrapped in a WrapAdapter. The wrapper puts the header views
 * ahead of the adapter's rows and shifts every position by the header count, both when binding and
 * when relaying change notifications from the inner adapter. The headers list and specialItems are
 * shared state, read by WrapAdapter, the grid span lookup and isFullRow, so each change to them is
 * followed by a full data-set notification. All the refresh and load-more methods end in that same
 * notification and ignore their hasMore argument. BaseHolder carries a position that its click
 * listeners report.
 */
package com.fenlatix.livechat.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that wraps the adapter it is given: header views come first, and the adapter
 * positions listed by setSpecialItem get view type 1 (a full-width row in a grid). Adapter
 * positions seen by holders count the headers; the data notifications below redraw the list.
 */
public class BaseRecycleView extends RecyclerView {

    /**
     * Header views in display order; header i sits at wrapper position i and gets view type
     * HEADER_TYPE - i.
     */
    public List<View> headers = new ArrayList<>();
    /**
     * Positions counted in the inner adapter's numbering, with headers not counted; these rows get
     * view type 1 and span a full grid row.
     */
    public List<Integer> specialItems = new ArrayList<>();
    public WrapAdapter wrapAdapter;

    public BaseRecycleView(Context context) {
        super(context);
    }

    public BaseRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is removed from the old inner adapter so that its later changes no longer
        // reach a wrapper that is no longer shown.
        if (wrapAdapter != null) {
            wrapAdapter.inner.unregisterAdapterDataObserver(wrapAdapter.observer);
        }
        // A null adapter is passed through as null, which clears the list instead of wrapping
        // nothing.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Only a GridLayoutManager gets a span lookup. Headers and special items take the whole
        // span count and every other row takes one span. The lookup reads headers and specialItems
        // each time it is called, so later changes to them still apply.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isFullRow(position) ? grid.getSpanCount() : 1;
                }
            });
        }
        super.setLayoutManager(layout);
    }

    /**
     * Example: with 2 headers, positions 0 and 1 are full rows, and position 5 is a full row only
     * if specialItems contains 3.
     */
    public boolean isFullRow(int position) {
        return position < headers.size() || specialItems.contains(position - headers.size());
    }

    public void addHeaderView(View view) {
        // A header with no layout params is given full width and its own content height, so it
        // spans the list.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headers.add(view);
        notifyDataChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void setSpecialItem(List<Integer> specialItems) {
        // The list is stored as given rather than copied, so a later edit made by the caller shows
        // up on the next layout.
        this.specialItems = specialItems;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    /**
     * position counts the wrapped adapter's rows only.
     */
    public void notifyItemChanged(int position) {
        if (wrapAdapter != null) {
            // The position is shifted into wrapper numbering: with 2 headers, inner row 0 is
            // redrawn at position 2.
            wrapAdapter.notifyItemChanged(position + headers.size());
        }
    }

    public void notifyDataAppended(boolean hasMore) {
        notifyDataChanged();
    }

    public void refreshComplete() {
        notifyDataChanged();
    }

    public void loadMoreComplete(boolean hasMore) {
        notifyDataChanged();
    }

    public void finishRefresh() {
        notifyDataChanged();
    }

    public void finishLoadMore(boolean hasMore) {
        notifyDataChanged();
    }

    public void refreshList() {
        notifyDataChanged();
    }

    public void loadMore(boolean hasMore) {
        notifyDataChanged();
    }

    public void loadComplete() {
        notifyDataChanged();
    }

    public class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Header view types count down from this value, so header 0 is -10000 and header 3 is
         * -10003. An inner adapter type at or below it would be mistaken for a header in
         * onCreateViewHolder.
         */
        public static final int HEADER_TYPE = -10000;
        public Adapter inner;
        /**
         * Relays the inner adapter's changes to the wrapper, adding the header count to each start
         * position; moves become a full refresh.
         */
        public AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + headers.size(), count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + headers.size(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + headers.size(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        };

        public WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return HEADER_TYPE - position;
            }
            int p = position - headers.size();
            // A special item returns type 1 whatever the inner adapter would say, and the inner
            // adapter's onCreateViewHolder is then asked to build a type-1 holder.
            return specialItems.contains(p) ? 1 : inner.getItemViewType(p);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType <= HEADER_TYPE) {
                // The header index is recovered from the type: -10002 gives index 2. The empty
                // anonymous body is there because RecyclerView.ViewHolder is abstract.
                return new ViewHolder(headers.get(HEADER_TYPE - viewType)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header views need no binding; inner rows are bound with the header count subtracted.
            if (position >= headers.size()) {
                inner.onBindViewHolder(holder, position - headers.size());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Reports clicks on the row with the position its adapter stored in position.
     */
    public static class BaseHolder extends ViewHolder {
        /**
         * Nothing here sets this field; the listeners report whatever value it holds at click
         * time, which is 0 until the adapter stores one.
         */
        public int position;

        public BaseHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            if (listener != null) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                    }
                });
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listener.onItemLongClick(position);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }

        public <T extends View> T findView(View view, int id) {
            // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
            // assignment, not here.
            return (T) view.findViewById(id);
        }
    }
}
