/*
 * Inflates one video layout and exposes its border image, and holds a stream URL and a CallBack
 * that callers set through public setters. All three constructors run initView, so the layout is
 * inflated whether the view is built in code or from XML.
 */
package app.ui.self;

import android.support.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlatix.livechat.R;

public class SelfVideoView extends RelativeLayout {

    public View rootView;//主布局View
    public ImageView borderImage;
    public String rtmUrl;

    /**
     * Set through setCallBack and may stay null; nothing in this class invokes it.
     */
    public CallBack callBack;

    public SelfVideoView(Context context) {
        super(context);
        initView(context);
    }

    public void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.self_view_video, this, true);
        borderImage = (ImageView) rootView.findViewById(R.id.border_img);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setRtmUrl(String rtmUrl) {
        this.rtmUrl = rtmUrl;
    }

    /**
     * Receives push events as an event code plus a Bundle of parameters, and network status as a
     * Bundle.
     */
    public interface CallBack {
        public void onPushEvent(int event, Bundle param);

        public void onNetStatus(Bundle status);
    }

    public SelfVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelfVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
