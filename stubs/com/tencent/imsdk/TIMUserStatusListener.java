// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMUserStatusListener (login state changes).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    /** The account's IM was logged in elsewhere. */
    void onForceOffline();

    void onUserSigExpired();
}
