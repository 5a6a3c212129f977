/*
 * A ScrollView that reports each scroll change to one optional listener after the framework has
 * handled it, passing itself and the new and old x and y offsets. Setting a listener replaces the
 * previous one, and null stops the reports.
 */
package app.ui.self;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnScrollChangedListener scrollListener = null;

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        scrollListener = listener;
    }

    public static interface OnScrollChangedListener{
        public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
