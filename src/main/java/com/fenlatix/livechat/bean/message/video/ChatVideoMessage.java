/*
 * A video-session message that carries generic content plus a chatType code. parseFromJson uses
 * the raw class, so content comes back without its type argument, and callers must convert it to a
 * concrete type themselves.
 */
package com.fenlatix.livechat.bean.message.video;

import app.util.JsonUtil;

public class ChatVideoMessage<T> extends VideoMessage
{
    public T content;
    public int chatType;

    public static ChatVideoMessage parseFromJson(String json){
         return JsonUtil.fromJson(json,ChatVideoMessage.class);
    }

    public T getContent()
    {
        return content;
    }

    public int getChatType()
    {
        return chatType;
    }

    public void setContent(T content)
    {
        this.content = content;
    }

    public void setChatType(int chatType)
    {
        this.chatType = chatType;
    }

    @Override
    public String toJsonString()
    {
        return JsonUtil.toJson(this);
    }
}
