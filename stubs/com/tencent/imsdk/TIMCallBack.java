// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMCallBack (result of an IM call without a value).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
