/*
 * Enum giving each chat kind a fixed int code, from UNKONW at 0 up to VOICE at 4.
 */
package com.fenlatix.livechat.bean.message.chat;

public enum ChatType {
    UNKONW(0),
    TEXT(1),
    IMAGE(2),
    GIFT(3),
    VOICE(4);

    public int type;

    ChatType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
