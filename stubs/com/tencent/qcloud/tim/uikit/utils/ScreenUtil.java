// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.utils.ScreenUtil (dp to px).
package com.tencent.qcloud.tim.uikit.utils;

import android.content.res.Resources;

public class ScreenUtil {
    public static int getPxByDp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
