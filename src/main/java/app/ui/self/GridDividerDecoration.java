/*
 * Gives each RecyclerView child spacing and paints bands into that spacing, chosen by the kind of
 * layout manager. getItemOffsets reserves the gaps, and onDraw fills them with the Drawable, the
 * Paint or both, whichever is non-null. onDraw runs before the children draw. The constructor used
 * decides which of the two exists. A plain LinearLayoutManager gets even space on both sides along
 * its axis. Any other manager is cast to GridLayoutManager and spaced by column and row, with the
 * first headerCount positions left bare and centerPosition treated as a single special item;
 * layoutType then picks one of two grid drawing styles.
 */
package app.ui.self;

import android.support.annotation.ColorRes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * 颜色
     */
    public int color = -1;

    /**
     * Null when built with the constructors that take no color; onDraw then skips drawRect and
     * draws at most the Drawable.
     */
    public Paint paint;

    /**
     * 分割线尺寸
     */
    public int spacing;

    /**
     * 分割线图片
     */
    public Drawable divider;

    /**
     * 头部分局几个
     */
    public int headerCount = 0;

    /**
     * 排列方式
     */
    public int layoutType;

    /**
     * 居中的position
     */
    public int centerPosition = -1;

    /**
     * In a linear list each child gets spacing on both sides along the scroll axis, so two
     * neighbours sit 2 × spacing apart. In a grid, header positions get no offset and
     * centerPosition gets spacing/2 at left and right only. Every other position is renumbered to
     * drop the headers and the center item, then outer sides get spacing and inner sides
     * spacing/2.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager there is no orientation or span count to go by, so outRect is
        // left as it was passed in.
        if (parent.getLayoutManager() == null) return;
        // GridLayoutManager extends LinearLayoutManager, so the second test is needed to keep
        // grids out of the linear branch.
        if (parent.getLayoutManager() instanceof LinearLayoutManager && !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.set(spacing, 0, spacing, 0);
            } else {
                outRect.set(0, spacing, 0, spacing);
            }
        } else {
            int position = parent.getChildLayoutPosition(view);
            if (position < headerCount) {
                //顶部不做特殊处理
                outRect.set(0, 0, 0, 0);
            }else if (position == centerPosition){
                // 如果是中间位置的item
                outRect.set(spacing / 2, 0, spacing / 2, 0);
            }else {
                if (centerPosition >= 0){
                    if (position > centerPosition){
                        // Items after the center one move back by one so the center item takes no
                        // grid cell; with centerPosition 4 and no headers, position 5 is treated
                        // as 4.
                        position -= 1;
                    }
                }
                position -= headerCount;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
                // count is the item count rounded up to whole rows: with 10 items and 3 spans it
                // becomes (3 + 1) × 3 = 12, while 9 items stay 9.
                int count = gridLayoutManager.getItemCount() % gridLayoutManager.getSpanCount() > 0 ? (gridLayoutManager.getItemCount() / gridLayoutManager.getSpanCount() + 1) * gridLayoutManager.getSpanCount() : gridLayoutManager.getItemCount();
                int left, right, top, bottom;
                // Headers are taken off after rounding, to match the header-free position; the
                // center item is still counted.
                count = count - headerCount;
                // The column comes from position % span. With spacing 20 and 3 spans, column 0
                // gets left 20 right 10, column 2 gets left 10 right 20, and column 1 gets 10 on
                // both sides.
                if (position % gridLayoutManager.getSpanCount() == 0) {
                    // 到了左侧边缘
                    left = spacing;
                    right = (left / 2);
                    // With one span the only column is both the left and the right edge, so it
                    // gets full spacing on both sides.
                    if (gridLayoutManager.getSpanCount() == 1) {
                        right = (spacing);
                    }
                } else if ((position + 1) % gridLayoutManager.getSpanCount() == 0) {
                    // 到了右侧边缘
                    right = (spacing);
                    left = (right / 2);
                } else {
                    // 中间情况
                    left = (spacing / 2);
                    right = (spacing / 2);
                }
                // The row comes from position / span: the first row gets top spacing and bottom
                // spacing/2, the last row (count/span − 1) the reverse, and other rows half on
                // both sides. With count 12 and 3 spans, position 10 is in row 3 of rows 0–3, so
                // it is treated as the bottom row.
                if (position / gridLayoutManager.getSpanCount() == 0) {
                    // 到了顶部边缘
                    top = spacing;
                    bottom = top / 2;
                    // When count holds exactly one row, that row is both top and bottom, so it
                    // also gets full spacing below.
                    if ((count / gridLayoutManager.getSpanCount()) == 1) {
                        bottom = (spacing);
                    }
                } else if (position / gridLayoutManager.getSpanCount() == (count / gridLayoutManager.getSpanCount()) - 1) {
                    // 到了底部部边缘
                    bottom = (spacing);
                    top = (bottom / 2);
                } else {
                    // 中间情况
                    top = (spacing / 2);
                    bottom = (spacing / 2);
                }
                // These are insets the RecyclerView adds around the child, not coordinates.
                outRect.set(left, top, right, bottom);
            }
        }
    }

    public int getColor() {
        return color;
    }

    /**
     * Only stores the value; the paint keeps the color it was given in the constructor.
     */
    public void setColor(@ColorRes int color) {
        this.color = color;
    }

    /**
     * Paint-based decoration: bands are filled with this color and no Drawable is set.
     */
    public GridDividerDecoration(int spacing, int color) {
        this.spacing = spacing;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(spacing * 2);
    }


    /**
     * @param spacing 分割线尺寸
     * @param divider 分割线图片
     */
    public GridDividerDecoration(int spacing, Drawable divider) {
        // Leaves paint null, so onDraw draws only the Drawable.
        this.spacing = spacing;
        this.divider = divider;
    }

    /**
     * With neither paint nor divider set, onDraw draws nothing and only the offsets take effect.
     */
    public GridDividerDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Like the two-argument color constructor, plus layoutType and headerCount. A layoutType of 0
     * selects drawGridSpacing and any other value selects drawGridSpanned. getItemOffsets leaves
     * the first headerCount positions unspaced.
     */
    public GridDividerDecoration(int spacing, int color, int layoutType, int headerCount) {
        this.spacing = spacing;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(spacing * 2);
        this.layoutType = layoutType;
        this.headerCount = headerCount;
    }

    /**
     * Adds centerPosition, the adapter position that gets half spacing at its sides and is left
     * out of the grid numbering; the default -1 turns this off.
     */
    public GridDividerDecoration(int spacing, int color, int layoutType, int headerCount, int centerPosition){
        this.spacing = spacing;
        this.color = color;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(spacing * 2);
        this.layoutType = layoutType;
        this.headerCount = headerCount;
        this.centerPosition = centerPosition;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (parent.getLayoutManager() == null) return;
        if (parent.getLayoutManager() instanceof LinearLayoutManager && !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // A horizontal list is spaced beside each child and a vertical one below it, so the
            // bands go where getItemOffsets left the gaps.
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                drawVerticalDividers(c, parent);
            } else {
                drawHorizontalDividers(c, parent);
            }
        } else {
            // Style 0 draws bands under full rows and between columns. Any other value outlines
            // every cell, including the top of the first row and the left of the first column.
            if (layoutType == 0){
                drawGridSpacing(c, parent);
            }else {
                drawGridSpanned(c, parent);
            }
        }
    }

    /**
     * 绘制网格表格样式
     */
    private void drawGridCells(Canvas c, RecyclerView parent) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();
        // count is the number of children in full rows, at least one row's worth, or every child
        // when there are fewer than one row.
        int count = parent.getChildCount() / gridLayoutManager.getSpanCount();
        if (count < 1) count = 1;
        count *= gridLayoutManager.getSpanCount();
        if (parent.getChildCount() < gridLayoutManager.getSpanCount())
            count = parent.getChildCount();
        int column = gridLayoutManager.getSpanCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left, right, top, bottom;
            // Each rectangle takes the fixed 10/0 values picked by the child's column and row; the
            // child's own bounds are not used.
            if (i % column == 0) {
                // 到了左侧边缘
                left = 10;
                right = 0;
            } else if ((i + 1) % column == 0) {
                // 到了右侧边缘
                left = 0;
                right = 10;
            } else {
                // 中间情况
                left = 10;
                right = 10;
            }
            if (i / column == 0) {
                // 到了顶部边缘
                top = 10;
                bottom = 0;
            } else if (i / column == count - 1) {
                // 到了底部部边缘
                top = 0;
                bottom = 10;
            } else {
                // 中间情况
                top = 10;
                bottom = 10;
            }
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制水平分割线
     */
    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        // Each band spans the list's inner width between paddings and is spacing tall under the
        // child's bottom margin. It fills the lower half of the 2 × spacing gap that
        // getItemOffsets leaves between vertical neighbours.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int _bottom = top + spacing;
            if (divider != null) {
                divider.setBounds(left, top, right, _bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, _bottom, paint);
            }
        }
    }

    /**
     * 绘制垂直分割线
     */
    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // The horizontal-list counterpart: each band spans the inner height and is spacing wide,
        // right of each child's right margin.
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final android.view.View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + spacing;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制网格表格样式
     */
    private void drawGridSpacing(Canvas c, RecyclerView parent) {

        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();
        // Children in complete rows, at least one row's worth: with 7 children and 3 spans this is
        // 6.
        int fullRowChildCount = parent.getChildCount() / gridLayoutManager.getSpanCount();
        if (fullRowChildCount < 1) fullRowChildCount = 1;
        fullRowChildCount *= gridLayoutManager.getSpanCount();

        // With fewer children than one row, every child gets a bottom band. Otherwise only those
        // in full rows do, so in the 7-child example the 7th, alone in its row, gets none.
        int bottomBandCount = parent.getChildCount();
        if (parent.getChildCount() >= gridLayoutManager.getSpanCount()) {
            bottomBandCount = fullRowChildCount;
        }

        // Holds the index of the next child that ends a row: 2, 5, 8 with 3 spans. These are
        // indexes of attached children, not adapter positions.
        int lastColumnIndex = gridLayoutManager.getSpanCount() - 1;
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Only children with index below bottomBandCount get the band under them.
            if (i < bottomBandCount) {//处理下边缘
                // The bottom band is as wide as the child and spacing tall, starting below its
                // bottom margin.
                int top2 = child.getBottom() + params.bottomMargin;
                int _bottom2 = top2 + spacing;
                int left2 = child.getLeft();
                int _right2 = left2 + child.getMeasuredWidth();
                if (divider != null) {
                    divider.setBounds(left2, top2, _right2, _bottom2);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left2, top2, _right2, _bottom2, paint);
                }
            }

            //处理右边缘
            if (i != lastColumnIndex) {
                // Runs from the child's own top down through the band below it, so the bands
                // follow the child when the list scrolls or headers come first.
                int top = child.getTop();
                int _bottom = child.getBottom() + params.bottomMargin + spacing;
                int left = child.getRight() + params.rightMargin;
                int _right = left + spacing;
                if (divider != null) {
                    divider.setBounds(left, top, _right, _bottom);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left, top, _right, _bottom, paint);
                }
            } else {
                // The last column gets no right band; move on to the last index of the next row.
                lastColumnIndex += gridLayoutManager.getSpanCount();
            }

        }
    }

    /**
     * 绘制网格表格样式
     */
    private void drawGridSpanned(Canvas c, RecyclerView parent) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int childCount = parent.getChildCount();
        // Only the first span children, the first row of attached children, get a top band.
        int firstRowCount = gridLayoutManager.getSpanCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            //处理下边缘
            int _top = child.getBottom() + params.bottomMargin;
            // Every child, the last row included, gets a band under it as wide as the child.
            int _bottom = _top + spacing;
            int _left = child.getLeft();
            int _right = _left + child.getMeasuredWidth();
            if (divider != null) {
                divider.setBounds(_left, _top, _right, _bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(_left, _top, _right, _bottom, paint);
            }

            //处理右边缘
            int top = child.getTop();
            // Every child, the last column included, gets a right band running from its top
            // through the band below it, so the corners where bands cross are filled.
            int _bottom2 = child.getBottom() + params.bottomMargin + spacing;
            int left = child.getRight() + params.rightMargin;
            int _right2 = left + spacing;
            if (divider != null) {
                divider.setBounds(left, top, _right2, _bottom2);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, _right2, _bottom2, paint);
            }

            //处理上边缘
            if (i < firstRowCount) {
                // The top band starts at the child's top plus its top margin and extends downward,
                // so it lies inside the child's top edge; because onDraw paints first, an opaque
                // child covers it.
                int top2 = child.getTop() + params.topMargin;
                int _bottom3 = top2 + spacing;
                int left2 = child.getLeft();
                int _right3 = left2 + child.getMeasuredWidth();
                if (divider != null) {
                    divider.setBounds(left2, top2, _right3, _bottom3);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left2, top2, _right3, _bottom3, paint);
                }

            }
            //处理左边缘
            if (i % gridLayoutManager.getSpanCount() == 0) {
                int top3 = child.getTop();
                int _bottom4 = child.getBottom() + params.bottomMargin + spacing;
                // The first-column left band likewise lies inside the child's left edge, from its
                // left plus its left margin.
                int left2 = child.getLeft() + params.leftMargin;
                int _right4 = left2 + spacing;
                if (divider != null) {
                    divider.setBounds(left2, top3, _right4, _bottom4);
                    divider.draw(c);
                }
                if (paint != null) {
                    c.drawRect(left2, top3, _right4, _bottom4, paint);
                }
            }

        }
    }
}
