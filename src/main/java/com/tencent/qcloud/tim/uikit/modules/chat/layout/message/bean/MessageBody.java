/*
 * Generic envelope with the same msgType and content shape as BaseChat, but set through a
 * constructor so a payload can be composed and then written with toJsonString.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class MessageBody<T> {

    public int msgType;
    public T content;

    /**
     * Uses the raw class, so the content type parameter is unresolved in the result.
     */
    public static MessageBody parseFromJson(String json) {
        return GsonUtil.fromJson(json, MessageBody.class);
    }

    public MessageBody(int msgType, T content) {
        this.msgType = msgType;
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
