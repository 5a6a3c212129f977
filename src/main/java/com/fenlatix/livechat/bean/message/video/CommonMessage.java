/*
 * Envelope for pushed messages: msgType, compared with MessageType values, tells how to read
 * content. Parsing uses the raw class, so content has no concrete type. The push receiver
 * therefore re-serializes content and parses it again into VideoMessage or a chat type.
 */
package com.fenlatix.livechat.bean.message.video;

import app.util.JsonUtil;

/**
 * 普通类型消息
 * @param <C>
 */
public class CommonMessage<C> extends VideoMessage
{
    public C content;
    public int msgType;

    public static CommonMessage parseFromJson(String json){
        return JsonUtil.fromJson(json,CommonMessage.class);
    }

    public C getContent()
    {
        return content;
    }

    public int getMsgType()
    {
        return msgType;
    }

    public void setContent(C content)
    {
        this.content = content;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    @Override
    public String toJsonString()
    {
        return JsonUtil.toJson(this);
    }
}
