// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMMessage (one message as stored by the backend stand-in).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    long seq;
    String sender;
    boolean self;
    long time;
    TIMConversation conversation;
    final List<TIMElem> elems = new ArrayList<>();

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    /** Send time, unix seconds. */
    public long timestamp() {
        return time;
    }
}
