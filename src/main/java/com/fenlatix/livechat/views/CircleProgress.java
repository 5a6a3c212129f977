/*
 * Draws a gradient progress arc over a background arc, with three centred lines of text: a hint
 * above, the value in the middle and a unit below. The constructor reads XML attributes, builds
 * the paints and animates from a ratio of zero to the initial value. onSizeChanged then derives
 * the radius, arc bounds, text baselines and gradient from the view size, and onDraw uses them.
 * setValue and animateToZero drive a ValueAnimator over a 0-to-1 ratio. Both the arc and the shown
 * value follow that ratio, and each frame triggers a redraw.
 */
package com.fenlatix.livechat.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlatix.livechat.R;

import app.image.DensityUtil;

public class CircleProgress extends View {
    private static final String TAG = CircleProgress.class.getSimpleName();

    // 默认大小
    private static final int DEFAULT_SIZE = 150;

    // 默认抗锯齿
    private static final boolean DEFAULT_ANTI_ALIAS = true;

    // 默认进度开始角度
    private static final int DEFAULT_START_ANGLE = 270;

    // 整圆角度
    private static final int FULL_ANGLE = 360;

    // 默认显示精度
    private static final int DEFAULT_PRECISION = 0;

    // 默认最大值
    private static final int DEFAULT_MAX_VALUE = 100;

    // 默认现在值
    private static final int DEFAULT_VALUE = 50;

    // 默认提示字体大小
    private static final int DEFAULT_HINT_SIZE = 15;

    // 默认单位字体大小
    private static final int DEFAULT_UNIT_SIZE = 30;

    // 默认数值字体大小
    private static final int DEFAULT_VALUE_SIZE = 15;

    // 默认进度弧形宽度
    private static final int DEFAULT_STROKE_WIDTH = 15;

    // 默认文本间隔
    private static final int DEFAULT_TEXT_OFFSET = 40;

    /**
     * Default measured size in pixels, from DEFAULT_SIZE in dp; used when the parent does not fix
     * the size.
     */
    private int size;
    private Context context;

    // Rect of the arc bounds.
    private RectF arcBounds;

    // Center of view
    private Point center;

    /**
     * Inner radius of the arc; with the bounds set in onSizeChanged, the stroke lies between this
     * radius and the radius plus the stroke width.
     */
    private float radius;

    // The baseline Y of value.
    private float valueY;
    // The baseline Y of hint.
    private float hintY;
    // The baseline Y of unit.
    private float unitY;

    // Ratio of the radius by which hint and unit are offset from the center.
    private float textSpacingRatio;

    // If the text is anti alias.
    private boolean antiAlias;

    // The hint text;
    private CharSequence hint;
    // The font size of hint.
    private float hintSize;
    // The color of hint.
    private int hintColor;
    // The text painter of hint.
    private TextPaint hintPaint;

    // The real time value.
    private float value;
    // The max value.
    private float maxValue;
    // The display precision of value.
    private int precision;
    // The display format of value.
    private String valueFormat;
    // The font color of value.
    private int valueColor;
    // The font size of value.
    private float valueSize;
    // The text painter of value.
    private TextPaint valuePaint;

    // The unit text.
    private CharSequence unit;
    // The unit font color.
    private int unitColor;
    // The unit font size.
    private float unitSize;
    // The text painter of unit.
    private TextPaint unitPaint;

    // Progress arc width.
    private float progressStrokeWidth;
    // Progress arc start angle.
    private float startAngle;
    // Progress arc sweep angle.
    private float sweepAngle;
    // Progress arc paint.
    private Paint progressPaint;

    // BackgroundArc's width.
    private float backgroundStrokeWidth;
    // BackgroundArc color.
    private int backgroundColor;
    // BackgroundArc paint.
    private Paint backgroundPaint;

    // Current progress ratio (0 to 1).
    private float animatedRatio;
    // Progress animate time.
    private long animTime;

    // The gradient shader of the progress arc.
    private SweepGradient sweepGradient;


    /**
     * The green, yellow, red gradient is set first, so it stays when the XML gives no arc colours.
     */
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gradientColors = new int[]{
                Color.GREEN,
                Color.YELLOW,
                Color.RED
        };
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        //默认view大小
        this.size = DensityUtil.dpToPx(context,DEFAULT_SIZE);

        // An animator exists from the start, so animateTo always has one to cancel.
        animator = new ValueAnimator();
        arcBounds = new RectF();
        center = new Point();

        // Read the attrs from XML.
        readAttributes(attrs);

        // Create paints to draw arcs and text.
        createPaints();

        // Animates from a ratio of 0 to the XML value over animTime; the defaults, 50 of 100, end
        // at 0.5.
        setValue(value);

    }

    private void readAttributes(AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        antiAlias = typedArray.getBoolean(R.styleable.CircleProgressBar_cpAntiAlias, DEFAULT_ANTI_ALIAS);

        hint = typedArray.getString(R.styleable.CircleProgressBar_cpHint);
        hintColor = typedArray.getColor(R.styleable.CircleProgressBar_cpHintColor, Color.BLACK);
        // Dimension fallbacks are raw pixel values, since getDimension returns the default as
        // given: the hint defaults to 15 pixels, not 15sp.
        hintSize = typedArray.getDimension(R.styleable.CircleProgressBar_cpHintSize, DEFAULT_HINT_SIZE);

        value = typedArray.getFloat(R.styleable.CircleProgressBar_cpValue, DEFAULT_VALUE);
        maxValue = typedArray.getFloat(R.styleable.CircleProgressBar_cpMaxValue, DEFAULT_MAX_VALUE);
        precision = typedArray.getInt(R.styleable.CircleProgressBar_cpPrecision, DEFAULT_PRECISION);
        // Precision 2 gives the format "%.2f"; setPrecision rebuilds it the same way.
        valueFormat = buildValueFormat(precision);
        valueColor = typedArray.getColor(R.styleable.CircleProgressBar_cpValueColor, Color.BLACK);
        valueSize = typedArray.getDimension(R.styleable.CircleProgressBar_cpValueSize, DEFAULT_VALUE_SIZE);

        unit = typedArray.getString(R.styleable.CircleProgressBar_cpUnit);
        unitColor = typedArray.getColor(R.styleable.CircleProgressBar_cpUnitColor, Color.BLACK);
        unitSize = typedArray.getDimension(R.styleable.CircleProgressBar_cpUnitSize, DEFAULT_UNIT_SIZE);

        progressStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_cpArcWidth, DEFAULT_STROKE_WIDTH);
        // Angles are in degrees on the canvas, where 0 points right and angles grow clockwise, so
        // the default 270 starts at the top.
        startAngle = typedArray.getFloat(R.styleable.CircleProgressBar_cpStartAngle, DEFAULT_START_ANGLE);
        sweepAngle = typedArray.getFloat(R.styleable.CircleProgressBar_cpSweepAngle, FULL_ANGLE);
        backgroundColor = typedArray.getColor(R.styleable.CircleProgressBar_cpBgArcColor, Color.WHITE);
        backgroundStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_cpBgArcWidth, DEFAULT_STROKE_WIDTH);

        // Hint and unit sit this fraction of the radius above and below the centre; the default is
        // 0.33.
        textSpacingRatio = typedArray.getFloat(R.styleable.CircleProgressBar_cpTextOffsetPercentInRadius, (float)0.33);

        // Without cpAnimTime the duration is 0, so value changes show at once.
        animTime = typedArray.getInt(R.styleable.CircleProgressBar_cpAnimTime, 0);

        // A resource id of 0 means the attribute is absent, and the default gradient stays.
        int gradientId = typedArray.getResourceId(R.styleable.CircleProgressBar_cpArcColors, 0);
        if (gradientId != 0) {
            try {
                int[] colors = getResources().getIntArray(gradientId);
                // An empty int array is tried as a single colour as well.
                if (colors.length == 0) {
                    int color = getResources().getColor(gradientId);
                    this.gradientColors = new int[]{color, color};
                } else if (colors.length == 1){
                    // A single colour is doubled because SweepGradient needs at least two colours.
                    this.gradientColors = new int[]{colors[0], colors[0]};
                } else {
                    this.gradientColors = colors;
                }
            } catch (Resources.NotFoundException e) {
                // A plain colour resource is no int array, so it is read as a single colour; a
                // resource that is neither still throws here.
                int color = getResources().getColor(gradientId);
                this.gradientColors = new int[]{color, color};
            }
        }

        // The TypedArray goes back for reuse, so no reads may follow.
        typedArray.recycle();
    }

    /**
     * Text paints centre each string on the x passed to drawText, and both arc paints give rounded
     * stroke ends. The progress paint gets no colour because its shader, set in updateGradient,
     * supplies it.
     */
    private void createPaints() {
        hintPaint = new TextPaint();
        hintPaint.setAntiAlias(antiAlias);
        hintPaint.setTextSize(hintSize);
        hintPaint.setColor(hintColor);
        hintPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(antiAlias);
        valuePaint.setTextSize(valueSize);
        valuePaint.setColor(valueColor);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new TextPaint();
        unitPaint.setAntiAlias(antiAlias);
        unitPaint.setTextSize(unitSize);
        unitPaint.setColor(unitColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(antiAlias);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundStrokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    private String buildValueFormat(int precision) {
        return "%."+precision+"f";
    }

    // Get the height of the text.
    private float getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        // The ascent is negative, so this is the height above the baseline minus the depth below
        // it. Example: ascent -40 and descent 10 give 30.
        return Math.abs(fm.ascent) -fm.descent;
    }

    /**
     * The gradient is centred on the view centre, so it is rebuilt after a size change; before the
     * first layout the centre is (0, 0).
     */
    private void updateGradient() {
        this.sweepGradient = new SweepGradient(center.x, center.y, gradientColors, null);
        progressPaint.setShader(sweepGradient);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs only to meet the measure contract; its result is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureDimension(widthMeasureSpec, size);
        int height = measureDimension(heightMeasureSpec, size);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight){
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The wider stroke sets the inset so both arcs fit, and the int arithmetic drops any half
        // pixel. Example: a 450 by 450 view with no padding and stroke 15 gives min(420, 420) / 2
        // = 210, bounds 7.5 to 442.5, and an outer stroke edge 225 from the centre, at the view's
        // edge.
        float strokeWidth = Math.max(progressStrokeWidth, backgroundStrokeWidth);
        radius = Math.min(width-getPaddingLeft() - getPaddingRight() - (((int) strokeWidth) * 2),
                height-getPaddingTop() - getPaddingBottom() - (((int) strokeWidth) * 2)) / 2;

        center.x = width / 2;
        center.y = height / 2;

        arcBounds.left = center.x - radius - strokeWidth / 2f;
        arcBounds.top = center.y - radius - strokeWidth / 2f;
        arcBounds.right = center.x + radius + strokeWidth / 2f;
        arcBounds.bottom = center.y + radius + strokeWidth / 2f;

        // Each baseline moves down by half the text height, so the line is centred vertically on
        // its target y.
        valueY = center.y + getTextCenterOffset(valuePaint);
        hintY = center.y - radius * textSpacingRatio + getTextCenterOffset(hintPaint);
        unitY = center.y + radius * textSpacingRatio + getTextCenterOffset(unitPaint);

        updateGradient();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    //测量view宽高
    private int measureDimension(int measureSpec, int size) {
        // UNSPECIFIED keeps the default size, EXACTLY takes the spec size and AT_MOST takes the
        // smaller one. Example: a default of 450 and AT_MOST 300 give 300.
        int result = size;
        int mode = MeasureSpec.getMode(measureSpec);
        size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(result, size);
                break;
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Text is drawn first, so the arcs paint over it where they overlap.
        drawTexts(canvas);
        drawProgressArc(canvas);

    }


    private ValueAnimator animator;

    private void drawProgressArc(Canvas canvas) {
        canvas.save();
        // The filled share of the sweep: a sweep of 360 at ratio 0.25 gives 90 degrees.
        float currentAngle = sweepAngle * animatedRatio;
        // After the rotation, angle 0 in the draw calls falls on startAngle; the shader turns with
        // the canvas, so the first gradient colour begins at the arc's start.
        canvas.rotate(startAngle, center.x, center.y);

        // The background runs from the end of the progress to 2 degrees past the sweep, and the
        // progress runs from 2 to 2 plus currentAngle. Example: sweep 360 at 90 gives progress 2
        // to 92 and background 90 to 362, an overlap of 2 degrees where the progress, drawn
        // second, lies on top.
        canvas.drawArc(arcBounds, currentAngle, sweepAngle - currentAngle + 2, false, backgroundPaint);
        canvas.drawArc(arcBounds, 2, currentAngle, false, progressPaint);
        // Undoes the rotation so later drawing on this canvas is unaffected.
        canvas.restore();
    }

    private void drawTexts(Canvas canvas) {
        // The value is cut to a whole number and then divided by 1000 before formatting. Example:
        // 1500.7 at precision 1 prints 1.5.
        canvas.drawText(String.format(valueFormat, (int) value / 1000f), center.x, valueY, valuePaint);

        // Hint and unit are optional and are skipped when null.
        if (hint != null) {
            canvas.drawText(hint.toString(), center.x, hintY, hintPaint);
        }
        if (unit != null) {
            canvas.drawText(unit.toString(), center.x, unitY, unitPaint);
        }
    }

    private float getTextCenterOffset(Paint p) {
        return getTextHeight(p) / 2f;
    }

    private void animateTo(float startRatio, float endRatio, long animDuration) {
        // A running animation is stopped first, so only the newest target moves the ratio.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(startRatio, endRatio);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame sets both the ratio and the shown value, so during an animation
                // getValue returns the animated value, not the target. Example: ratio 0.3 with max
                // 100 gives 30.
                animatedRatio = (float) valueAnimator.getAnimatedValue();
                value = animatedRatio * maxValue;
                invalidate();
            }
        });

        animator.start();
    }

    public void setValue(float value) {
        // Only values above maxValue are clamped: 150 with max 100 becomes 100, a ratio of 1.
        if (value > maxValue) {
            value = maxValue;
        }

        float endRatio = value / maxValue;
        // Starting from the current ratio lets a change made mid-animation continue from where the
        // arc is.
        animateTo(animatedRatio, endRatio, animTime);
    }

    // Animate the progress back to zero
    public void animateToZero() {
        // Uses a fixed 1000 ms instead of animTime.
        animateTo(animatedRatio, 0, 1000);
    }

    /****** Setters & Getters ******/
    public float getValue() {
        return value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        // Only stored; the ratio is not recomputed until the next setValue.
        this.maxValue = maxValue;
    }

    public long getAnimTime() {
        return animTime;
    }

    public void setAnimTime(long animTime) {
        // Applies to animations started after this call.
        this.animTime = animTime;
    }

    public boolean isAntiAlias() {
        return antiAlias;
    }

    /**
     * Colours of the progress sweep, spread evenly around the circle, since no positions are
     * passed to SweepGradient.
     */
    private int[] gradientColors;
    public int[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(int[] colors) {
        this.gradientColors = colors;
        // Rebuilds the shader at once, using the centre from the last size change.
        updateGradient();
    }

    public CharSequence getUnit() {
        return unit;
    }

    public void setUnit(CharSequence unit) {
        // Not redrawn here; the new text shows on the next draw.
        this.unit = unit;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
        // Rebuilding the format keeps drawTexts in step with the new precision.
        this.valueFormat = buildValueFormat(precision);
    }

    public CharSequence getHint() {
        return hint;
    }

    public void setHint(CharSequence hint) {
        // Not redrawn here; the new text shows on the next draw.
        this.hint = hint;
    }
}
