/*
 * Base for chat messages: an int chatType plus sender and receiver profiles, converted to and from
 * JSON with the UI kit's GsonUtil. AudioMessage, GiftMessage and TxtMessage each add a content
 * field and override toJsonString.
 */
package com.fenlatix.livechat.bean.message.chat;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean.MessageUser;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class CommonChat {
    /**
     * Holds a raw int code, and ChatType names the values 0 to 4. Nothing in this class checks the
     * value against that enum.
     */
    public int chatType;
    /**
     * This MessageUser is the UI kit's class, not
     * com.fenlatix.livechat.bean.message.MessageUser.
     */
    public MessageUser from;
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
