// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMSdkConfig (SDK settings: the app id).
package com.tencent.imsdk;

public class TIMSdkConfig {
    public int sdkAppId;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }
}
