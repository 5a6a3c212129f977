/*
 * Builds a clickable button on top of RoundLayout. readAttributes reads the TranslateButton XML
 * attributes and adds a centred single-line TextView. When btnColors is given, it passes that
 * list's default colour to a RoundLayout setter, together with either per-corner radii or the
 * uniform radius. onTouchEvent gives press feedback by calling onPress on ACTION_DOWN and
 * onRelease on ACTION_UP or ACTION_CANCEL, which tint and/or scale the view as tintOnPress and
 * scaleOnPress allow, before the normal click handling runs in super. RoundGradientDrawable is a
 * separate GradientDrawable that follows a ColorStateList across drawable states and can keep its
 * corners at half its shorter side.
 */
package com.fenlatix.livechat.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import app.image.DensityUtil;

public class TranslateButton extends RoundLayout {
	public final String TAG = "TranslateButton";

	/** 按压是否可以改变颜色 **/
	public boolean tintOnPress = false;

	/** 按压是否可以改变大小 **/
	public boolean scaleOnPress = false;

	/** 按压状态大小 **/
	public float pressScale = 1.2f;

	/** 正常状态大小 **/
	public float normalScale = 1.0f;

	public int radius;

	public int shadowColor;

	public int paddingLeft;

	public int paddingRight;

	public int paddingTop;

	public int cornerTopLeft;

	public int cornerTopRight;

	public int cornerBottomRight;

	public int cornerBottomLeft;

	public float shadowRadius;

	/** 文字 **/
	public String text;
	public int textResId;
	/**
	 * Pixels; defaults to DensityUtil.sp2px(context, 14) and is applied with COMPLEX_UNIT_PX.
	 */
	public float textSize;
	public int textColorResId;

	public ColorStateList colorStates;

	/**
	 * Assigned only in readAttributes, which is why setString checks it for null.
	 */
	public TextView textView;

	/**
	 * 两个参数的构造函数
	 */
	public TranslateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	/**
	 * Every value is read before typedArray.recycle(); only after that does it build the text view
	 * and pick the corner setter.
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.TranslateButton);
		// Press tint is on by default here, though the field starts false.
		tintOnPress = typedArray.getBoolean(R.styleable.TranslateButton_btnTintOnPress, true);
		scaleOnPress = typedArray.getBoolean(R.styleable.TranslateButton_btnScaleOnPress, false);
		pressScale = typedArray.getFloat(R.styleable.TranslateButton_btnPressScale, 1.2f);
		text = typedArray.getString(R.styleable.TranslateButton_btnText);
		textResId = typedArray.getResourceId(R.styleable.TranslateButton_btnTextId, 0);
		textSize = typedArray.getDimensionPixelSize(R.styleable.TranslateButton_btnTextSize,
				DensityUtil.sp2px(getContext(), 14));
		textColorResId = typedArray.getResourceId(R.styleable.TranslateButton_btnTextColor, R.color.black);
		// Only the list's default colour is passed on below.
		ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.TranslateButton_btnColors);
		shadowRadius = typedArray.getFloat(R.styleable.TranslateButton_btnShadowRadius, 0);
		// The uniform corner radius, used when no per-corner radius is
		// positive.
		radius = typedArray.getLayoutDimension(R.styleable.TranslateButton_btnRadius, 0);
		shadowColor = typedArray.getColor(R.styleable.TranslateButton_btnShadowColor, 0);

		paddingLeft = typedArray.getDimensionPixelSize(R.styleable.TranslateButton_btnPaddingLeft, 0);
		paddingRight = typedArray.getDimensionPixelSize(R.styleable.TranslateButton_btnPaddingRight, 0);
		paddingTop = typedArray.getDimensionPixelSize(R.styleable.TranslateButton_btnPaddingTop, 0);

		// 角
		cornerTopLeft = typedArray.getLayoutDimension(R.styleable.TranslateButton_btnRadiusLeftTop, 0);
		cornerTopRight = typedArray.getLayoutDimension(R.styleable.TranslateButton_btnRadiusRightTop, 0);
		cornerBottomLeft = typedArray.getLayoutDimension(R.styleable.TranslateButton_btnRadiusLeftBottom, 0);
		cornerBottomRight = typedArray.getLayoutDimension(R.styleable.TranslateButton_btnRadiusRightBottom, 0);

		typedArray.recycle();

		// Records the scale at construction as the rest value that onRelease returns to.
		normalScale = getScaleX();

		// 初始自定义,手动设置
		setClickable(true);
		setGravity(Gravity.CENTER);
		textView = new TextView(getContext());
		textView.setLines(1);
		textView.setSingleLine();
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(getResources().getColor(textColorResId));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		addView(textView);

		// A string resource id wins over the literal btnText; with neither, setText(null) leaves
		// the label empty.
		if (textResId != 0) {
			textView.setText(textResId);
		} else {
			textView.setText(text);
		}

		if (colorStateList != null) {
			// One positive corner is enough to use per-corner radii, and unset corners pass 0; for
			// example btnRadiusLeftTop of 8 px alone passes 8, 0, 0, 0 and btnRadius is ignored.
			if (cornerTopLeft > 0 || cornerTopRight > 0
					|| cornerBottomLeft > 0 || cornerBottomRight > 0) {
				setCornerRadiiAndColor(cornerTopLeft, cornerTopRight,
						cornerBottomLeft, cornerBottomRight,
						colorStateList.getDefaultColor());
			} else {
				setCornerRadiusAndColor(radius,
						colorStateList.getDefaultColor());
			}
		}
	}

	/**
	 * 手指离开恢复颜色和大小
	 */
	public void onRelease() {
		// Undoes onPress: it removes the tint and resets both axes to normalScale.
		if (tintOnPress && getBackground() != null) {
			getBackground().clearColorFilter();
		}
		if (scaleOnPress) {
			setScaleX(normalScale);
			setScaleY(normalScale);
		}
	}

	/**
	 * 触摸事件改变颜色
	 */
	public void onPress() {
		if (tintOnPress && getBackground() != null) {
			// Multiplies the background by grey, so a white pixel becomes 0x8E8E8E and fully
			// transparent pixels stay transparent. A button without a background has nothing to tint.
			getBackground().setColorFilter(0xff8E8E8E,
					android.graphics.PorterDuff.Mode.MULTIPLY);
		}

		// Scaling does not change layout size; with pressScale 1.2, a 100 px wide button is drawn
		// 120 px wide around its pivot.
		if (scaleOnPress) {
			setScaleX(pressScale);
			setScaleY(pressScale);
		}
	}

	/**
	 * 覆盖触摸监听方法，使按压时按钮变暗
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// UP and CANCEL both release, so a gesture taken over by a parent also restores the normal
		// look.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			onPress();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			onRelease();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			onRelease();
		}

		// setClickable(true) makes super consume the down event, so the later UP and CANCEL events
		// also arrive here.
		return super.onTouchEvent(event);
	}

	/**
	 * Resources.getString throws if the id does not exist.
	 */
	public void setString(int strResId) {
		String str = getResources().getString(strResId);
		setString(str);
	}

	public void setString(String str) {
		if (textView != null) {
			textView.setText(str);
		}
	}

	public static class RoundGradientDrawable extends GradientDrawable {
		public ColorStateList colorStates;

		public boolean circle = false;

		public int currentColor;

		public RoundGradientDrawable(boolean circle) {
			this.circle = circle;
		}

		/**
		 * colors must not be null; its default colour is read right away.
		 */
		public void setColorStates(ColorStateList colors) {
			colorStates = colors;
			setColor(colorStates.getDefaultColor());
		}

		@Override
		public boolean isStateful() {
			// Reports stateful when the colour list varies by state, so drawable state changes
			// reach onStateChange.
			return super.isStateful()
					|| (colorStates != null && colorStates.isStateful());
		}

		@Override
		public void onBoundsChange(Rect rect) {
			super.onBoundsChange(rect);

			// The radius is half the shorter side; for example 200x80 bounds give 40, a pill
			// shape.
			if (circle) {
				RectF rectF = new RectF(getBounds());
				setCornerRadius((rectF.height() > rectF.width() ? rectF.width()
						: rectF.height()) / 2);
			}
		}

		@Override
		public boolean onStateChange(int[] stateSet) {
			final ColorStateList stateList = colorStates;
			if (stateList != null) {
				// A state with no matching entry falls back to 0, which is fully transparent.
				final int newColor = stateList.getColorForState(stateSet, 0);
				// Returning true only on a real change tells the caller a redraw is needed;
				// setColor also records the new currentColor.
				if (currentColor != newColor) {
					setColor(newColor);
					return true;
				}
			}
			return false;
		}

		@Override
		public void setColor(int argb) {
			// Recorded so onStateChange can skip a colour that is already set.
			currentColor = argb;
			super.setColor(argb);
		}

	}

}
