/*
 * Generic envelope pairing an integer msgType with a content payload. The holders decode custom
 * message bytes into it first.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class BaseChat<T> {

    public int msgType;
    public T content;

    /**
     * Parsed with the raw class, so T is unresolved and callers must convert content again with a
     * concrete class.
     */
    public static BaseChat parseFromJson(String json) {
        return GsonUtil.fromJson(json, BaseChat.class);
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
