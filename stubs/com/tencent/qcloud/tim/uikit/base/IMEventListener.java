// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.base.IMEventListener (IM events handed on by TUIKit).
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

public class IMEventListener {
    /** The account's IM was logged in on another device. */
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
