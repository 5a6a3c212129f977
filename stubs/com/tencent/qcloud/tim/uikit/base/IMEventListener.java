// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.base.IMEventListener (IM events handed on by TUIKit).
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

public class IMEventListener {
    /** The backend stand-in has no force-offline signal, so nothing fires this. */
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
