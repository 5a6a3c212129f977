/*
 * Shared header for chat payloads: an integer chat type plus the sending and receiving users.
 * AudioMessage, GiftMessage, TxtMessage and VideoMessage extend it and add their own fields.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class CommonChat {
    public int chatType;
    public MessageUser from;
    /**
     * The gift holder reads this receiver's nick and face and shows them.
     */
    public MessageUser to;

    public static CommonChat parseFromJson(String json) {
        return GsonUtil.fromJson(json, CommonChat.class);
    }


    public int getChatType() {
        return chatType;
    }

    public MessageUser getFrom() {
        return from;
    }

    public MessageUser getTo() {
        return to;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setFrom(MessageUser from) {
        this.from = from;
    }

    public void setTo(MessageUser to) {
        this.to = to;
    }

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
