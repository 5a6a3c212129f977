// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.log.QLog (SDK logger), writing to android.util.Log.
package com.tencent.imsdk.log;

import android.util.Log;

public class QLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
