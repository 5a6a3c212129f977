// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMConversation (the messages with one peer, kept in memory).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();
    /** Received messages up to this seq count as read. */
    long readSeq;

    TIMConversation(TIMConversationType type, String peer, long readSeq) {
        this.type = type;
        this.peer = peer;
        this.readSeq = readSeq;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : msgs) {
            if (!m.self && m.seq > readSeq) n++;
        }
        return n;
    }

    public TIMMessage getLastMsg() {
        return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
    }

    /** Marks everything up to msg read (up to the last message when msg is null). */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        if (msg == null) msg = getLastMsg();
        if (msg != null && msg.seq > readSeq) {
            readSeq = msg.seq;
            TIMManager.getInstance().saveSeq("read_" + peer, readSeq);
            TIMManager.getInstance().refreshed();
        }
        if (cb != null) cb.onSuccess();
    }

    /** Up to count messages older than lastMsg (from the newest when lastMsg is null), newest first. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        int i = lastMsg == null ? msgs.size() - 1 : msgs.indexOf(lastMsg) - 1;
        for (; i >= 0 && out.size() < count; i--) out.add(msgs.get(i));
        cb.onSuccess(out);
    }
}
