/*
 * RecyclerView decoration that spaces the items of a grid or staggered grid by space pixels and
 * fills the gaps with the paint's color. getItemOffsets reserves the gaps: it splits each
 * horizontal gap between the two neighbours in a row, gives a top offset to the first row only,
 * and gives every item a bottom offset of space. onDraw paints a bar below and a bar to the right
 * of each visible child, underneath the item views. The row and column helpers work from a
 * position, the span count and the adapter's item count.
 */
package app.ui.self;

/**
 * app.ui.self.GridItemDecoration.java
 *
 */
public class GridItemDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
    /**
     * 分割线尺寸
     */
    public int space;

    /**
     * 画笔
     */
    public android.graphics.Paint paint;


    /**
     * dpValue is stored in space as given and used as a pixel size, both for the offsets and for
     * the drawn bars.
     */
    public GridItemDecoration(int dpValue, @android.support.annotation.ColorInt int bgcolor) {
        space = dpValue;
        paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgcolor);
        paint.setStyle(android.graphics.Paint.Style.FILL);
    }


    /**
     * 画内间距（横线和竖线）
     */
    private void drawDividers(android.graphics.Canvas c, android.support.v7.widget.RecyclerView parent) {
        // 获得RecyclerView中条目数量
        int childCount = parent.getChildCount();
        // Loops over the children currently laid out, not over every adapter item.
        for (int i = 0; i < childCount; i++) {
            android.view.View child = parent.getChildAt(i);

            // 拿到Item的LayoutParams
            android.support.v7.widget.RecyclerView.LayoutParams params = (android.support.v7.widget.RecyclerView.LayoutParams) child.getLayoutParams();

            //确定绘制区域, 画横线

            final int dividerLeft = child.getLeft();
            final int dividerRight = child.getRight();
            // Horizontal bar: as wide as the child and space tall, starting below the child's
            // bottom margin.
            final int dividerTop = child.getBottom() + params.bottomMargin;
            final int dividerBottom = dividerTop + space;

            //画布调用drawRect方法，利用坐标点和画笔，画内间距(分割线),实心
            if (paint != null) {
                c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, paint);
            }

            //确定绘制区域,画竖线,带下偏移
            final int top = child.getTop();
            // Vertical bar: starts after the child's right margin and reaches space below the
            // child's bottom, so it also fills the corner where the two bars meet.
            final int bottom = child.getBottom() + space;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + space;
            //画布调用drawRect方法，利用坐标点和画笔，画内间距,实心
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    // 获得列数
    private int getSpanCount(android.support.v7.widget.RecyclerView parent) {
        // Stays -1 when the layout manager is neither a GridLayoutManager nor a
        // StaggeredGridLayoutManager.
        int spanCount = -1;
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof android.support.v7.widget.GridLayoutManager) {
            // GridLayoutManager不在乎你是横向还是竖向,直接返回即可
            spanCount = ((android.support.v7.widget.GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof android.support.v7.widget.StaggeredGridLayoutManager) {
            spanCount = ((android.support.v7.widget.StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastColumn(android.support.v7.widget.RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof android.support.v7.widget.GridLayoutManager) {
            // 是否是最后一列
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof android.support.v7.widget.StaggeredGridLayoutManager) {
            int orientation = ((android.support.v7.widget.StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 是否是最后一列
                {
                    return true;
                }
            } else {
                // Horizontal staggered grid: the count is rounded down to whole spans. For
                // example, 10 items with span 3 gives 9, so only position 9 matches.
                childCount = childCount - childCount % spanCount;
                // 是否是最后一列
                if (pos >= childCount)
                    return true;
            }
        }
        return false;
    }

    /**
     * Return true if the given position is in the last row
     */
    private boolean isLastRow(android.support.v7.widget.RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof android.support.v7.widget.GridLayoutManager) {
            if (childCount % spanCount > 0) {
                // The count is rounded up to whole rows. For example, 10 items with span 3 becomes
                // 12, which gives 4 rows, and positions 9 to 11 satisfy pos / 3 + 1 == 4.
                childCount += spanCount - childCount % spanCount;
            }
            // 是否是最后一行
            if (childCount / spanCount == pos / spanCount + 1) {
                return true;
            }

        } else if (layoutManager instanceof android.support.v7.widget.StaggeredGridLayoutManager) {
            int orientation = ((android.support.v7.widget.StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL) {
                // 是否是最后一行
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0)// 是否是最后一行
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Return true if the given position is in the first row
     */
    private boolean isFirstRow(android.support.v7.widget.RecyclerView parent, int pos, int spanCount,
                               int childCount) {
        android.support.v7.widget.RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof android.support.v7.widget.GridLayoutManager) {
            if (childCount % spanCount > 0) {
                childCount += spanCount - childCount % spanCount;
            }
            // 是否是第一行
            if (pos / spanCount + 1 == 1) {
                return true;
            }

        } else if (layoutManager instanceof android.support.v7.widget.StaggeredGridLayoutManager) {
            int orientation = ((android.support.v7.widget.StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == android.support.v7.widget.StaggeredGridLayoutManager.VERTICAL) {
                if (pos < spanCount)
                    return true;
            } else {
                // Horizontal staggered grid: positions 0, 3, 6 and so on match with span 3.
                if (pos % spanCount == 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 确定item视图四周间距
     *
     * @param outRect 记录left, top, right, bottom 需要占用的空间
     * @param view    Item视图
     * @param parent  RecyclerView容器
     * @param state
     */
    @Override
    public void getItemOffsets(android.graphics.Rect outRect, android.view.View view, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        android.support.v7.widget.RecyclerView.LayoutParams params =
                (android.support.v7.widget.RecyclerView.LayoutParams) view.getLayoutParams();

        // The column and row tests use the layout position, not the adapter position.
        int itemPosition = params.getViewLayoutPosition();

        int spanCount = getSpanCount(parent);

        // The row helpers receive the adapter's full item count, not just the children currently
        // attached.
        int childCount = parent.getAdapter().getItemCount();

        isLastRow(parent, itemPosition, spanCount, childCount);
        boolean firstRow = isFirstRow(parent, itemPosition, spanCount, childCount);
        // 计算这个child 左右 所占的位置
        int column = itemPosition % spanCount;
        int sideSpace = (spanCount - 1) * space / spanCount;
        int left = column * (space - sideSpace);
        int right = sideSpace - left;
        // 第一行的 child 才有顶部间距
        int top = firstRow ? (spanCount - 1) * space / spanCount : 0;

        // Every item, the last row included, gets space as its bottom offset, matching the bar
        // drawDividers paints below each child.
        outRect.set(left, top, right, space);
    }

    /**
     * 在item容器布局上绘制
     *
     * @param c      画布
     * @param parent RecyclerView容器
     * @param state
     */
    @Override
    public void onDraw(android.graphics.Canvas c, android.support.v7.widget.RecyclerView parent, android.support.v7.widget.RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // The bars are drawn after the default decoration drawing and beneath the item views.
        drawDividers(c, parent);
    }
}
