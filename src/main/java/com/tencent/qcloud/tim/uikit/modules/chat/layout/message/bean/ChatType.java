package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

/**
 * Lists the chat payload kinds, each with an integer code from 0 to 6 returned by getType.
 */
public enum ChatType {
    UNKONW(0),
    TEXT(1),
    IMAGE(2),
    GIFT(3),
    VOICE(4),
    RICH_TXT(5),
    VIDEO_CHAT(6);

    public int type;

    private ChatType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
