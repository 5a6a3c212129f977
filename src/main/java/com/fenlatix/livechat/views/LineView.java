/*
 * Custom view that paints its whole area in one colour. The colour comes from the TLineView
 * tlColor attribute, defaulting to the line_color resource, and tlStyle is read alongside it with
 * stateOne as the default.
 */
package com.fenlatix.livechat.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.fenlatix.livechat.R;

public class LineView extends View {
    public final int stateOne=0x01;
    public final int stateTwo=0x02;
    public int lineStyle;
    public int lineColor;
    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    /**
     * Only the constructors that take an AttributeSet call this; the Context-only constructor
     * leaves both fields at 0.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.TLineView);
        lineStyle=typedArray.getInt(R.styleable.TLineView_tlStyle,stateOne);
        lineColor=typedArray.getInt(R.styleable.TLineView_tlColor,getResources().getColor(R.color.line_color));
        typedArray.recycle();

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the entire canvas, so the line's thickness and length come only from the view's
        // layout size.
        canvas.drawColor(lineColor);
    }
}
