// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.utils.TUIKitConstants (download folders, in the app's files dir).
package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.TUIKit;

public class TUIKitConstants {
    private static final String MEDIA_DIR = TUIKit.getAppContext().getFilesDir() + "/media";
    public static final String RECORD_DOWNLOAD_DIR = MEDIA_DIR + "/record/download/";
    public static final String IMAGE_DOWNLOAD_DIR = MEDIA_DIR + "/image/download/";
}
