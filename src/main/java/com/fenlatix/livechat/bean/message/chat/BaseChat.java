/*
 * Generic chat envelope that pairs an int msgType with typed content and converts through the UI
 * kit's GsonUtil. Parsing uses the raw class, so the content type cannot come from T.
 */
package com.fenlatix.livechat.bean.message.chat;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class BaseChat<T> {
    public int msgType;

    public T content;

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
