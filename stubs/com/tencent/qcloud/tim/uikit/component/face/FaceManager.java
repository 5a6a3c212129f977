// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.component.face.FaceManager: no emoji images, so text shows as is.
package com.tencent.qcloud.tim.uikit.component.face;

import android.widget.TextView;

public class FaceManager {
    public static void handlerEmojiText(TextView textView, String text) {
        textView.setText(text);
    }
}
