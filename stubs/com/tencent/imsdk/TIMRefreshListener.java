// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMRefreshListener (conversations re-synced after login).
package com.tencent.imsdk;

public interface TIMRefreshListener {
    void onRefresh();
}
