/*
 * Stacks user cards in a RelativeLayout and lets the top one be dragged or swiped off to the left
 * or right. The cards list keeps the stack in order, with index 0 as the top card. addView appends
 * to the list but inserts the view at child index 0, so earlier cards are drawn above later ones.
 * A drag moves the top card with layout() calls. On release, or on swipeTopCard, a ValueAnimator
 * with CardRectEvaluator either slides the card off screen or returns it to the bounds saved at
 * touch-down. When an exit ends, removeTopCard takes the card out and may ask for more cards, and
 * the swipe listener gets the direction and the card's User.
 */
package com.fenlatix.livechat.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.bean.User;

import app.image.DensityUtil;
import app.ui.self.LuckItemView;

import java.util.ArrayList;

/**
 * 滑动卡片
 */
public class CardGroupView extends RelativeLayout{

    /**
     * Kept for the DensityUtil screen-width and dp lookups used in layout and animation.
     */
    Context context;

    /**
     * Removal triggers load more only when it leaves exactly this many cards, so a stack already
     * below this count when cards are removed never triggers it.
     */
    private int loadSize = 2;//剩余多少个时进行加载更多
    /**
     * Edges of the top card saved at touch-down or by swipeTopCard; animateReset returns the card
     * to them, and the exit animations take their top, bottom and width from them.
     */
    private int cardTop, cardLeft, cardRight, cardBottom;//保存第一个card的边界
    /**
     * True only while onLoadMore runs inside removeTopCard; cards added during that call skip
     * their margins until relayoutCards sets them all.
     */
    private boolean loadingMore = false;//是否正在加载更多

    //保存卡片的视图
    private ArrayList<View> cards = new ArrayList<>();
    //前后卡片间隔比例系数
    private double margin = 0.1;
    //卡片的上边距绝对数值
    private int cardTopMargin = 0;
    //卡片的左边距绝对数值
    private int cardLeftMargin = 0;
    //按下点(y)
    private int touchStartY = 0;
    //按下点(x)
    private int touchStartX = 0;
    //卡片右边界在屏幕中线左侧时，松开后向左滑出
    private boolean swipeLeft = false;
    //卡片左边界在屏幕中线右侧时，松开后向右滑出
    private boolean swipeRight = false;
    //是否可响应动画
    private boolean canAnimate = true;

    private LeftOrRightListener leftOrRightListener;
    private LoadMoreListener loadMoreListener;

    /**
     * 左右提交监听器
     */
    public interface LeftOrRightListener {
        void onSwipe(boolean isLeft, User user);
    }

    /**
     * 加载更多监听
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * The first card added stays highest in drawing order and is cards.get(0). Every added card
     * gets the shared touch listener, which ignores all but the top card.
     */
    @Override
    public void addView(View child) {

        if (loadingMore) {//加载中则直接添加到集合末尾
            cards.add(cards.size(), child);
        } else {//非加载中同样添加到集合末尾
            cards.add(child);
        }

        // Each card starts as a wrap-content child centred vertically; applyCardMargins then
        // replaces these params when it runs.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        super.addView(child, 0, params);
        //设置滑动按压监听
        child.setOnTouchListener(touchListener);
        if (!loadingMore) {
            //新卡片需要调整间距
            applyCardMargins(child, cards.size());
        }

    }

    /**
     * 获取卡片个数
     * @return 卡片集合的size
     */
    public int getCardSize() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * 获取最上层卡片
     * @return LuckItemView | null
     */
    public LuckItemView getTopCard() {
        if (cards == null || cards.size() == 0) {
            return null;
        } else {
            // The cast needs every card to be a LuckItemView; any other view throws
            // ClassCastException here and in removeTopCard.
            return (LuckItemView)cards.get(0);
        }
    }

    /**
     * 设置左右提交监听
     * @param listener The listener
     */
    public void setLeftOrRightListener(LeftOrRightListener listener) {
        this.leftOrRightListener = listener;
    }

    /**
     * 设置加载更多监听
     * @param listener The listener
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * 设置加载边界，默认为2
     * @param loadSize 边界值
     */
    public void setLoadSize(int loadSize) {
        this.loadSize = loadSize;
    }

    /**
     * 设置间隔比例
     * @param margin 比例值
     */
    public void setMargin(double margin) {
        this.margin = margin;
    }

    /**
     * 删除最顶端的卡片，并返回卡片上的User
     * @return 卡片上的User
     */
    public User removeTopCard() {

        // An empty stack returns null without calling any listener.
        if (cards == null || cards.size() == 0) {
            return null;
        }
        User user = ((LuckItemView) cards.get(0)).getUser();
        // The view leaves both the list and the layout, so the next card becomes index 0 and the
        // top of the drawing order.
        removeView(cards.remove(0));

        //判断是否达到加载边界
        if (cards.size() == loadSize) {
            if (loadMoreListener != null) {
                // The flag covers only the synchronous part of onLoadMore; cards added after it
                // returns take the normal addView path and get their margins there.
                loadingMore = true;
                //执行加载更多操作
                loadMoreListener.onLoadMore();
                loadingMore = false;
                //调整卡片位置
                relayoutCards();
            }
        }

        return user;
    }

    /**
     * 滑动卡片并删除
     * @param isLeft 是否向左滑动
     */
    public void swipeTopCard(boolean isLeft) {
        // Ignored while a card animation runs. Requires at least one card, since saveCardBounds and the
        // exit animations read index 0.
        if (canAnimate) {
            // The flags let onAnimationEnd treat this animation as an exit and report its
            // direction, just as the drag path sets them.
            swipeLeft = isLeft;
            swipeRight = !isLeft;
            saveCardBounds();
            animateExit(isLeft);
        }
    }

    public CardGroupView(Context context) {
        this(context, null);
    }

    public CardGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Cards sit 25dp below the top, and the left margin centres a 300dp-wide card on the
        // display. Example: a 1080-pixel display and a 900-pixel card give (1080 - 900) / 2 = 90.
        cardTopMargin = DensityUtil.dpToPx(context,25.0f);
        cardLeftMargin = (DensityUtil.getDisplayMetrics(this.context).widthPixels - DensityUtil.dpToPx(this.context,300.0f)) / 2;
    }

    /**
     * Must run before any drag or exit animation that reads the saved edges, and needs at least
     * one card.
     */
    private void saveCardBounds() {
        cardLeft = cards.get(0).getLeft();
        cardTop = cards.get(0).getTop();
        cardRight = cards.get(0).getRight();
        cardBottom = cards.get(0).getBottom();
    }

    /**
     * Reapplies the fixed margins to every card after a load-more batch added cards without them.
     */
    private void relayoutCards() {
        for (int i = 0; i < cards.size(); i++) {
            //调整卡片布局
            applyCardMargins(cards.get(i), i);
        }
    }

    //为卡片调整布局
    private void applyCardMargins(View child, int pos) {

        // Every card gets the same top and left margins whatever its position, so all cards share
        // one spot and only drawing order separates them.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(child.getLayoutParams());
        lp.topMargin = cardTopMargin;

        lp.leftMargin = cardLeftMargin;
        child.setLayoutParams(lp);
    }

    //向右滑动动画
    private void animateExitRight() {
        // The target puts the left edge at the display width and keeps the saved width, so the
        // card ends fully past the right side. Example: saved 90..990 on a 1080 display ends at
        // 1080..1980.
        CardBounds exitBounds = new CardBounds(
                DensityUtil.getDisplayMetrics(context).widthPixels,
                cardTop,
                DensityUtil.getDisplayMetrics(context).widthPixels + (cardRight-cardLeft),
                cardBottom
        );

        // The start is the card's live position, which after a drag differs from the saved bounds.
        CardBounds start = new CardBounds(
                cards.get(0).getLeft(),
                cards.get(0).getTop(),
                cards.get(0).getRight(),
                cards.get(0).getBottom()
        );

        animateCard(start, exitBounds);
    }

    //向左滑动动画
    private void animateExitLeft() {
        // The right edge ends at 0 and the left edge at minus the saved right edge, so the card
        // ends just past the left side. With saved 90..990 it ends at -990..0, a width of 990
        // rather than 900.
        CardBounds exitBounds = new CardBounds(
                -cardRight,
                cardTop,
                0,
                cardBottom
        );

        CardBounds start = new CardBounds(
                cards.get(0).getLeft(),
                cards.get(0).getTop(),
                cards.get(0).getRight(),
                cards.get(0).getBottom()
        );

        animateCard(start, exitBounds);
    }

    private void animateExit(boolean isLeft) {
        if (isLeft) {
            animateExitLeft();
        } else {
            animateExitRight();
        }
    }

    //重置卡片位置动画
    private void animateReset() {
        // Targets the bounds saved at the last touch-down, undoing the drag.
        CardBounds originBounds = new CardBounds(
                cardLeft,
                cardTop,
                cardRight,
                cardBottom
        );

        CardBounds start = new CardBounds(
                cards.get(0).getLeft(),
                cards.get(0).getTop(),
                cards.get(0).getRight(),
                cards.get(0).getBottom()
        );

        animateCard(start, originBounds);
    }

    /**
     * The flags come from the last move event; with both false, as after a tap with no move, the
     * card springs back.
     */
    private void settleCard() {
        if (swipeLeft) {//满足向左滑动
            animateExit(true);
        } else if (swipeRight) {//满足向右滑动
            animateExit(false);
        } else {//重新归位
            animateReset();
        }
    }

    /**
     * 卡片滑动事件监听
     */
    OnTouchListener touchListener = new OnTouchListener() {
        // Always returns true so the view keeps getting the move and up events of its gesture,
        // even when they are ignored here.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //有权响应
            if (canAnimate) {
                // Only the top card reacts; touches on cards below are consumed with no effect.
                if (v.equals(cards.get(0))) {//按下点在card上

                    // Raw screen coordinates are used because the card moves under the finger,
                    // which would shift coordinates taken relative to the view.
                    int y = (int) event.getRawY();
                    int x = (int) event.getRawX();
                    //判断点击动作
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://按下
                            //同步保存当前卡片位置
                            saveCardBounds();
                            //保留初始触摸点
                            touchStartY = (int) event.getRawY();
                            touchStartX = (int) event.getRawX();
                            break;
                        case MotionEvent.ACTION_MOVE://滑动
                            //根据位移增量更新卡片位置
                            int yDelta = y - touchStartY;
                            int xDelta = x - touchStartX;
                            // The card moves by the change since the previous event, because the
                            // start point is reset after each move; a finger going from x 500 to
                            // 520 moves it 20 pixels right. layout() shifts the view without
                            // touching its params, so a later layout pass puts it back at its
                            // margins.
                            cards.get(0).layout(
                                    cards.get(0).getLeft() + xDelta,
                                    cards.get(0).getTop() + yDelta,
                                    cards.get(0).getRight() + xDelta,
                                    cards.get(0).getBottom() + yDelta
                            );
                            // Parent-relative edges are compared with half the display width and
                            // recomputed on each move, so dragging back clears a flag. Example: on
                            // a 1080 display a left edge of 541 sets swipeRight.
                            swipeRight = cards.get(0).getLeft() > (DensityUtil.getDisplayMetrics(context).widthPixels / 2) ;
                            swipeLeft = cards.get(0).getRight() < (DensityUtil.getDisplayMetrics(context).widthPixels / 2) ;
                            //更新初始点
                            touchStartY = y;
                            touchStartX = x;
                            break;
                        case MotionEvent.ACTION_UP://松开
                            settleCard();
                            break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Moves the top card from start to end over 200 ms with a layout() call per frame; on end, the
     * swipe flags decide between keeping the card and removing it.
     */
    private void animateCard(CardBounds start, CardBounds end) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new CardRectEvaluator(), start, end);
        valueAnimator.setDuration(200);
        //设置动画先加速后减速
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Touch and swipeTopCard are blocked from the first frame until onAnimationEnd
                // sets the flag back.
                canAnimate = false;
                CardBounds cb = (CardBounds) animation.getAnimatedValue();
                cards.get(0).layout(cb.left, cb.top, cb.right, cb.bottom);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A reset animation leaves both flags false and keeps the card. An exit removes
                // the card, reports it with its direction and clears both flags for the next card.
                if (swipeRight || swipeLeft) {
                    User user = removeTopCard();
                    if (leftOrRightListener != null) {
                        leftOrRightListener.onSwipe(swipeLeft, user);
                    }
                    swipeLeft = swipeRight = false;
                }
                canAnimate = true;
            }
        });

        valueAnimator.start();
    }

    /**
     * card边界封装bean
     * 为卡片的TypeEvaluator作类型变换
     */
    class CardBounds {
        /**
         * Edges in the parent's pixel coordinates, in the order View.layout takes them.
         */
        int left;
        int top;
        int right;
        int bottom;

        public CardBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public int getBottom() {
            return bottom;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }

        public int getTop() {
            return top;
        }
    }

    /**
     * Card边界差值器，被ValueAnimator调用
     */
    class CardRectEvaluator implements TypeEvaluator {

        /**
         * The raw TypeEvaluator passes Object, so both values must be CardBounds. Each call
         * returns a new instance, and the int cast truncates each edge toward zero.
         */
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            CardBounds start = (CardBounds) startValue;
            CardBounds end = (CardBounds) endValue;

            // Each edge is interpolated linearly. For example, left going from 90 to 1080 at
            // fraction 0.5 gives 585.
            return new CardBounds(
                    (int)(start.getLeft() + (end.getLeft() - start.getLeft()) * fraction),
                    (int)(start.getTop() + (end.getTop() - start.getTop()) * fraction),
                    (int)(start.getRight() + (end.getRight() - start.getRight()) * fraction),
                    (int)(start.getBottom() + (end.getBottom() - start.getBottom()) * fraction)
            );
        }
    }
}
