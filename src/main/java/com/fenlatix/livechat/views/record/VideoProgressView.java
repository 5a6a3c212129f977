/*
 * Draws one green line that shrinks from both ends toward the centre while recording, driven by a
 * background thread. playProgress starts a worker that steps progress from 0 toward width/2,
 * sleeping between steps and calling postInvalidate so onDraw repaints on the UI thread.
 * stopProgress clears the shared playing flag, which the worker checks before each step. The
 * worker ends by posting a hide call to the main-looper handler. width and height are set in
 * onMeasure, so playProgress must be called after layout.
 */
package com.fenlatix.livechat.views.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 视频录制过程中显示一个滚动的线条进度，模拟进度动画
 */

public class VideoProgressView extends View {


    public int width;
    public int height;
    public Paint paint;
    public int progress = 0;
    public boolean playing;
    public Handler handler;

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);

        // Bound to the main looper so the worker thread can post setVisibility back to the UI
        // thread, the only thread allowed to change views.
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * 测量高度
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Defaults to 50 px unless the spec is EXACTLY. Under AT_MOST the parent's limit caps
            // it, so AT_MOST 30 gives 30.
            result = 50;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(specSize, 50);
            }
        }
        return result;
    }

    /**
     * 测量宽度
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Same rule as the height, with a default of 200: UNSPECIFIED gives 200, AT_MOST 150 gives
        // 150, and EXACTLY 320 gives 320.
        if (specMode != MeasureSpec.EXACTLY) {
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(200, specSize);
            } else {
                specSize = 200;
            }
        }
        return specSize;
    }

    private Paint getDefaultPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The stroke width is read from height only once, when the paint is first built during
            // the first draw. Later height changes do not update it.
            paint.setStrokeWidth(height * 2);
        }
        return paint;
    }


    /**
     * 播放滚动进度
     *
     * @param seconds 一共需要多少秒
     */
    public void playProgress(final int seconds) {
        playing = true;
        setVisibility(VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 线条从两端向中间收缩，一共 width / 2 步
                final int total = (width / 2);
                // Milliseconds per step. For 3 seconds over a 200 px width, total is 100 and every
                // is 30 ms; integer division drops any remainder.
                final int every = seconds * 1000 / total;
                for (int i = 0; i < total; i++) {
                    // Both the last step (i == total - 1) and a cleared playing flag fall into the
                    // hide branch, so the line is never drawn fully collapsed.
                    if (playing && i != total - 1) {
                        progress = i;
                        postInvalidate();
                        SystemClock.sleep(every);
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(INVISIBLE);
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
    }

    public void stopProgress() {
        // Only clears the flag. The worker sees it at its next step, up to one sleep interval
        // later, and then hides the view.
        playing = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs from progress to width - progress at y = height. With progress 40 and
        // width 200 it covers x 40 to 160.
        canvas.drawLine(progress, height, width - progress, height, getDefaultPaint());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = measureWidth(widthMeasureSpec);
        height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
