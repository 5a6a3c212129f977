/*
 * Builds a title bar from the view_topbar layout: init inflates it, caches its child views, reads
 * the TopBar XML attributes, then applies text sizes, colours and the first title, left and right
 * content. Each side shows either an icon or a text label inside its container, and the icon and
 * text setters switch which one is visible. Clicks on a side's container or image go through one
 * ButtonClickListener to the TopBarListener. With no listener set, a left click installs a
 * BackPressedListener that calls onBackPressed on the activity given to setAttachActiviy, and a
 * right click does nothing. When fitStatusBar holds on API 19 and up, the toolbar view becomes a
 * strip AppConfig.statusBarHeight tall, and the bar's own fixed height grows by the same amount
 * once the parent has set it.
 */
package com.fenlatix.livechat.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlatix.livechat.R;

import app.config.AppConfig;
import app.image.DensityUtil;
import app.util.StringUtils;

public class TopBar extends RelativeLayout {

	public View rootView;
	public View toolbar;
	public TextView titleLabel; // 标题
	public TextView leftLabel; // 左边文本
	public TextView rightLabel; // 右边文本
  public ImageView leftImage;
  public ImageView rightImage;
  public RelativeLayout leftContainer;
  public RelativeLayout rightContainer;
  
  /** 标题 **/
  public int titleResId;
  /**
   * Used only when titleResId is 0; init applies the resource id first.
   */
  public String titleText; 
  /** 左侧标签 **/
  public int leftIconResId;
  /**
   * On each side an icon resource wins over a text resource, which wins over the literal string; 0
   * means the attribute was not given.
   */
  public int leftTextResId;
  public String leftText;
  /** 右侧标签 **/
  public int rightIconResId;
  public int rightTextResId;
  public String rightText;
  /** 标题文本颜色、大小 **/
  public int titleColorResId;
  /**
   * Pixels, applied with COMPLEX_UNIT_PX; defaults to DensityUtil.sp2px(context, 20), and the side
   * labels default to 14.
   */
  public int titleSize;
  
  /** 左边文本颜色、大小 **/
  public int leftTextColorResId;
  public int leftTextSize;
  
  /** 右边文本颜色、大小 **/
  public int rightTextColorResId;
  public int rightTextSize;
	
  /** 是否适配沉浸式状态栏 **/
  public boolean fitStatusBar;
  
  public int backgroundResId;
  
  /**
   * Receives left and right clicks; when null, the first left click fills it with a
   * BackPressedListener.
   */
  public TopBarListener listener;
  
  /**
   * Read only by BackPressedListener; if never set, the default left click does nothing.
   */
  public Activity activity;
  
  public void setAttachActiviy(Activity activity) {
  	this.activity = activity;
  }

  /**
   * Looks up the framework's status_bar_height dimension by name. If the identifier is 0 or the
   * size resolves to 0 or less, it falls back to DensityUtil.dip2px(context, 25); a device whose
   * resource gives 0 px therefore gets that fallback.
   */
  public static int getStatusBarHeight(Context context) {
    int statusBarHeight;
    //获取status_bar_height资源的ID
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      //根据资源ID获取响应的尺寸值
      statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
      if(statusBarHeight <= 0) {
      	statusBarHeight = DensityUtil.dip2px(context, 25);
      }
    } else {
    	statusBarHeight = DensityUtil.dip2px(context, 25);
    }
    return statusBarHeight;
  }
  
  /**
   * Every constructor hands attrs straight to init, so the layout is inflated and the attributes
   * are applied during construction.
   */
  public TopBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init(attrs);
  }

  public TopBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }
  
  /**
   * The four-argument View constructor exists only from API 21, hence the target annotation.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TopBar(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(attrs);
  }
  
  /**
   * Leaves rightImage's own visibility as it is; a later setRightIcon or setRightTxt makes the
   * container visible again.
   */
  public void hideRightViews() {
  	rightContainer.setVisibility(View.GONE);
  	rightLabel.setVisibility(View.GONE);
  }

	public void init(AttributeSet attrs) {
    // With attachToRoot true the layout's views are added to this TopBar and inflate returns the
    // TopBar itself, so the lookups below search its children.
    rootView =
        LayoutInflater.from(getContext()).inflate(R.layout.view_topbar, this, true);
    toolbar = rootView.findViewById(R.id.toolbar);
    
    leftLabel = (TextView) rootView.findViewById(R.id.left_txt);
    titleLabel = (TextView) rootView.findViewById(R.id.title_txt);
    rightLabel = (TextView) rootView.findViewById(R.id.right_txt);
    
    leftImage = (ImageView) rootView.findViewById(R.id.left_img);
    rightImage = (ImageView) rootView.findViewById(R.id.right_img);
    
    leftContainer = (RelativeLayout) rootView.findViewById(R.id.left_view);
    rightContainer = (RelativeLayout) rootView.findViewById(R.id.right_view);
    
    // The TypedArray is recycled after the last read below, so every attribute read must come
    // before a.recycle().
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TopBar);
    // 1. 获取标题相关参数
    titleResId = a.getResourceId(R.styleable.TopBar_tbTitle, 0);
    titleText = a.getString(R.styleable.TopBar_tbTitleText);
    
    // 2. 左侧标签相关参数
    leftTextResId = a.getResourceId(R.styleable.TopBar_tbLeftTextId, 0);
    leftIconResId = a.getResourceId(R.styleable.TopBar_tbLeftIcon, 0);
    leftText = a.getString(R.styleable.TopBar_tbLeftText);
    
    // 3. 右侧标签相关参数
    rightTextResId = a.getResourceId(R.styleable.TopBar_tbRightTextId, 0);
    rightIconResId = a.getResourceId(R.styleable.TopBar_tbRightIcon, 0);
    rightText = a.getString(R.styleable.TopBar_tbRightText);
    
    // 4. 标题文本颜色、大小
    titleColorResId = a.getResourceId(R.styleable.TopBar_tbTitleTextColor, R.color.white);
    titleSize = a.getDimensionPixelSize(R.styleable.TopBar_tbTitleTextSize, 
    		DensityUtil.sp2px(getContext() , 20));
    
    // 5. 左侧图片或文本颜色、大小
    leftTextColorResId = a.getResourceId(R.styleable.TopBar_tbLeftTextColor, R.color.white);
    leftTextSize = a.getDimensionPixelSize(R.styleable.TopBar_tbLeftTextSize, 
    		DensityUtil.sp2px(getContext(), 14));
    
    // 6. 右侧图片或文本颜色、大小
    rightTextColorResId = a.getResourceId(R.styleable.TopBar_tbRightTextColor, R.color.white);
    rightTextSize = a.getDimensionPixelSize(R.styleable.TopBar_tbRightTextSize, 
    		DensityUtil.sp2px(getContext(), 14));
    
    // Defaults to true, so on API 19 and up every bar pads for the status bar unless the attribute
    // turns this off.
    fitStatusBar = a.getBoolean(R.styleable.TopBar_tbFitStatusBar, true);
    
    backgroundResId = a.getResourceId(R.styleable.TopBar_tbBackground, R.color.topbar_bg);
    a.recycle();
    
    // LayoutParams here is RelativeLayout.LayoutParams, inherited from the superclass; the toolbar
    // becomes a full-width strip exactly AppConfig.statusBarHeight tall.
    if (android.os.Build.VERSION.SDK_INT >= 19 && fitStatusBar) {
    	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
  				AppConfig.statusBarHeight);
			toolbar.setLayoutParams(layoutParams);
			// 更新高度
			post(new Runnable() {
				
				// Posted because during construction the bar has no layout params yet; the parent
				// sets them only after the constructor returns.
				@Override
				public void run() {
					// 重新更新布局
					if(getLayoutParams() instanceof LayoutParams) {
						// Adds the status bar height to a fixed height the parent gave; wrap_content
						// and match_parent stay as they are, and parents with other params types
						// leave the height unchanged.
						LayoutParams layoutParams = (LayoutParams) getLayoutParams();
						if (layoutParams.height >= 0) layoutParams.height += AppConfig.statusBarHeight;
						setLayoutParams(layoutParams);
					} else if(getLayoutParams() instanceof LinearLayout.LayoutParams) {
						// Same adjustment for a LinearLayout parent; for example a fixed 48 px
						// height with a 24 px status bar becomes 72 px.
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
						if (layoutParams.height >= 0) layoutParams.height += AppConfig.statusBarHeight;
						setLayoutParams(layoutParams);
					}
				}
			});
    }
    
    // 处理标题自定义属性
    titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    // getColor throws Resources.NotFoundException if the stored id is not a colour resource.
    titleLabel.setTextColor(getResources().getColor(titleColorResId));
    // 处理左侧自定义属性
    leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
    leftLabel.setTextColor(getResources().getColor(leftTextColorResId));
    // 处理右侧自定义属性
    rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
    rightLabel.setTextColor(getResources().getColor(rightTextColorResId));
    
    // 设置左右侧监听事件
    ButtonClickListener clickListener = new ButtonClickListener();
    leftImage.setOnClickListener(clickListener);
    rightImage.setOnClickListener(clickListener);
    leftContainer.setOnClickListener(clickListener);
    rightContainer.setOnClickListener(clickListener);
    
    // 标题相关设置
    if(titleResId != 0) {
    	setTitleTxt(titleResId);
    } else if(StringUtils.isNotEmpty(titleText)) {
    	setTitleTxt(titleText);
    }
    
    // 左侧相关文本设置
    if(leftIconResId != 0) {
    	setLeftIcon(leftIconResId);
    } else if(leftTextResId != 0) {
    	setLeftTxt(leftTextResId);
    } else if(StringUtils.isNotEmpty(leftText)) {
    	setLeftTxt(leftText);
    }
    
    // 右侧相关文本设置
    if(rightIconResId != 0) {
    	setRightIcon(rightIconResId);
    } else if(rightTextResId != 0) {
    	setRightTxt(rightTextResId);
    } else if(StringUtils.isNotEmpty(rightText)){
    	setRightTxt(rightText);
    }

  }

  /**
   * 设置标题文字
   */
  public void setTitleTxt(int msg) {
		// Resources.getString throws if the id does not exist.
		setTitleTxt(getContext().getResources().getString(msg));
  }
  
  public void setTitleTxt(String msg) {
		titleLabel.setText(msg);
  }
  
  /**
	 * 设置左边文字
   */
  public void setLeftTxt(int msg) {
  	String msgTxt = getContext().getResources().getString(msg);
  	setLeftTxt(msgTxt);
	}
  
  /**
   * Shows the container and the image and hides the label.
   */
  public void setLeftIcon(int msg) {
  	leftContainer.setVisibility(View.VISIBLE);
  	leftLabel.setVisibility(View.GONE);
  	leftImage.setVisibility(View.VISIBLE);
  	leftImage.setImageResource(msg);
  }
  
  
  /**
   * Makes the container visible and swaps the image out for the label; a null msg leaves the label
   * empty.
   */
  public void setLeftTxt(String msg) {
  	leftContainer.setVisibility(View.VISIBLE);
  	leftImage.setVisibility(View.GONE);
  	leftLabel.setVisibility(View.VISIBLE);
		leftLabel.setText(msg);
  }
  
  /**
   * 设置右边文字
   */
  public void setRightTxt(int msg) {
  	String btnTxt = getContext().getResources().getString(msg);
  	setRightTxt(btnTxt);
	}
  
  /**
   * Unlike setLeftIcon, the drawable goes in as rightImage's background, not as its image content.
   */
  public void setRightIcon(int msg) {
  	rightContainer.setVisibility(View.VISIBLE);
  	rightLabel.setVisibility(View.GONE);
  	rightImage.setVisibility(View.VISIBLE);
  	rightImage.setBackgroundResource(msg);
  }
  
  public void setRightTxt(String msg) {
  	rightContainer.setVisibility(View.VISIBLE);
  	rightImage.setVisibility(View.GONE);
  	rightLabel.setVisibility(View.VISIBLE);
  	rightLabel.setText(msg);
  }
  
  /**
   * 处理左右按钮点击
   *
   */
  public class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only left_view, left_img, right_view and right_img are given this listener, so these
			// ids cover every click it receives.
			switch (v.getId()) {
			case R.id.left_view:
			case R.id.left_img:
				// The created BackPressedListener stays set afterwards, until
				// setTopbarButtonOnClickListener replaces it.
				if(listener == null) {
					listener = new BackPressedListener();
				}
				listener.onLeftClick();
				break;
			case R.id.right_view:
			case R.id.right_img:
				// Right clicks are dropped while no listener is set.
				if(listener == null) {
					return;
				}
				listener.onRightClick();
				break;
			}
		}
  	
  }
  
  /**
   * Passing null restores the default: the next left click creates a new BackPressedListener.
   */
  public void setTopbarButtonOnClickListener(TopBarListener listener) {
  	this.listener = listener;
  } 
  
  /**
   * Both methods are called from View click handling, so they run on the UI thread.
   */
  public interface TopBarListener {
  	void onLeftClick();
  	void onRightClick();
  }
  
  /**
   * Fallback listener: a left click goes back through the attached activity, and a right click
   * does nothing.
   */
  public class BackPressedListener implements TopBarListener {

  	public void onLeftClick() {
  		if(activity != null) {
  			activity.onBackPressed();
  		}
  	}

  	public void onRightClick() {
  	}

  }
  
}
