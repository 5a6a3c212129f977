// Stand-in for the TRTC SDK's com.tencent.rtmp.ui.TXCloudVideoView: a plain FrameLayout the (absent) renderer would draw into.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearLastFrame(boolean clear) {
        if (clear) invalidate();
    }
}
