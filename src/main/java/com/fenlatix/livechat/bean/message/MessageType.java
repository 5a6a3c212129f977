/*
 * Each constant carries the int code that is sent as msgType; getType and the public type field
 * always return the same value.
 */
package com.fenlatix.livechat.bean.message;

/**
 * msgType of a pushed or IM message: a private chat message or a video-call message.
 */
public enum MessageType {
    P_CHAT(1),
    VIDEO(2);

    public int type;

    MessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
