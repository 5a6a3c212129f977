/*
 * Generic envelope that pairs an int message type with typed content and converts through
 * JsonUtil.
 */
package com.fenlatix.livechat.bean.message;

import app.util.JsonUtil;

public class MessageBody<T> {

    public int msgType;

    public T content;

    public MessageBody(int msgType, T content) {
        this.msgType = msgType;
        this.content = content;
    }

    /**
     * Parsing uses the raw class, and type erasure means T plays no part here. Callers must cast
     * or re-parse content themselves.
     */
    public static MessageBody parseFromJson(String json) {
        return JsonUtil.fromJson(json, MessageBody.class);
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
        return JsonUtil.toJson(this);
    }
}
