/*
 * Blank view whose height is set from AppConfig.fixedHeight when the view is attached to a window.
 * While that value is zero or negative, the height from its layout stays.
 */
package app.ui.self;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.config.AppConfig;

/**
 * <p>
 * 自适应高度的空白控件
 * <p>
 * app.ui.self.FixedHeightView.java
 *
 */
public class FixedHeightView extends View {

    public FixedHeightView(Context context) {
        super(context);
    }

    public FixedHeightView(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightView(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @android.support.annotation.RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FixedHeightView(Context context, @android.support.annotation.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void adjustHeight() {
        // Runs on attach, after the parent has given the view its layout params. The (int) cast
        // drops any fraction of the configured height.
        if (AppConfig.fixedHeight > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = (int) AppConfig.fixedHeight;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        adjustHeight();
    }
}
