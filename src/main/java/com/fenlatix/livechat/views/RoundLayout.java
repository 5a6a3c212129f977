/*
 * Gives a RelativeLayout a GradientDrawable background with rounded corners and a single fill
 * color. The XML constructor reads either one radius for all corners or separate per-corner radii.
 * Each setter builds a fresh drawable and keeps the color and radius in public fields, so
 * setBackgroundColor can reuse the radius later.
 */
package com.fenlatix.livechat.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.R;

public class RoundLayout extends RelativeLayout {

	public  int color;
	public  int cornerRadius;
	@SuppressWarnings("unused")
	public  float[] cornerRadii;
	public RoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}
	private void readAttributes(AttributeSet attributeSet){
		TypedArray ta = getContext().obtainStyledAttributes(attributeSet,R.styleable.RoundLayout);
		//圆角矩形
		this.color = ta.getColor(R.styleable.RoundLayout_rlColor, Color.WHITE);
		// getLayoutDimension returns pixels, or 0 when the attribute is absent.
		this.cornerRadius = ta.getLayoutDimension(R.styleable.RoundLayout_rlRadius, 0);

		//定制单个角的弧度
		int topLeftRadius = ta.getLayoutDimension(R.styleable.RoundLayout_rlRadiusLeftTop, 0);
		int topRightRadius = ta.getLayoutDimension(R.styleable.RoundLayout_rlRadiusRightTop, 0);
		int bottomLeftRadius = ta.getLayoutDimension(R.styleable.RoundLayout_rlRadiusLeftBottom, 0);
		int bottomRightRadius = ta.getLayoutDimension(R.styleable.RoundLayout_rlRadiusRightBottom, 0);
		ta.recycle();

		// A nonzero uniform radius takes priority. Per-corner values are used only when it is 0
		// and at least one corner is positive; otherwise no background is set here.
		if(cornerRadius != 0){
			//矩形圆角
			setCornerRadiusAndColor(cornerRadius, color);
		}else if(topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0){
			//定制的单个角圆角
			setCornerRadiiAndColor(topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius, color);
		}
	}
	public void setCornerRadiusAndColor(int cornerRadius,int color){
		this.cornerRadius = cornerRadius;
		this.color = color;

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(this.cornerRadius);
		gradientDrawable.setColor(this.color);
		RoundLayout.this.setBackground(gradientDrawable);
	}
	public void setCornerRadiiAndColor(int topLeftRadius,int topRightRadius,int bottomLeftRadius,int bottomRightRadius,int color){
		// GradientDrawable expects x/y pairs running clockwise from top-left, so bottom-right
		// comes before bottom-left even though the parameters list them the other way round.
		this.cornerRadii = new float[]{topLeftRadius,topLeftRadius,topRightRadius,topRightRadius,bottomRightRadius,bottomRightRadius,bottomLeftRadius,bottomLeftRadius};
		this.color = color;

		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadii(this.cornerRadii);
		gradientDrawable.setColor(this.color);
		RoundLayout.this.setBackground(gradientDrawable);
	}
	@Override
	public void setBackgroundColor(int color){
		this.color = color;
		GradientDrawable gradientDrawable = new GradientDrawable();
		// Rebuilds the background with the uniform cornerRadius, so a background made by
		// setCornerRadiiAndColor is replaced by one using the single radius, which gives square
		// corners if it was never set.
		gradientDrawable.setCornerRadius(this.cornerRadius);
		gradientDrawable.setColor(this.color);
		RoundLayout.this.setBackground(gradientDrawable);
	}
}
