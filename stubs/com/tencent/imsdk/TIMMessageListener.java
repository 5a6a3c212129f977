// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMMessageListener (new messages, on the main thread).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
