/*
 * Base of the video signalling messages: sender, receiver, session ID, command code and session
 * type. Subclasses only choose the command through the four-argument constructor, so a message's
 * meaning lives in command, not in its Java class. The push receiver parses incoming content as a
 * plain VideoMessage and branches on getCommand(). parseFromJson and toJsonString convert to and
 * from JSON through JsonUtil.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

import app.util.JsonUtil;

public class VideoMessage
{
    /**
     *
     * from (MessageUser,userId,userAvatar,nick)
     * to (MessageUser,userId,userAvatar,nick)
     * sessionId
     * command
     * sessionType
     *
     */
    public MessageUser from;
    public MessageUser to;
    public long sessionId;
    public int command;
    public int sessionType;

    public VideoMessage(){}

    public static VideoMessage parseFromJson(String json)
    {
        return JsonUtil.fromJson(json, VideoMessage.class);
    }

    public int getCommand()
    {
        return command;
    }

    public MessageUser getFrom()
    {
        return from;
    }

    public long getSessionId()
    {
        return sessionId;
    }

    public int getSessionType()
    {
        return sessionType;
    }

    public MessageUser getTo()
    {
        return to;
    }

    public void setCommand(int command)
    {
        this.command = command;
    }

    public void setFrom(MessageUser from)
    {
        this.from = from;
    }

    public void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }

    public void setSessionType(int sessionType)
    {
        this.sessionType = sessionType;
    }

    public void setTo(MessageUser to)
    {
        this.to = to;
    }
    /**
     * The time argument is stored as sessionId, so the caller's timestamp identifies the session.
     * sessionType is not set here and stays 0.
     */
    public VideoMessage(MessageUser from, MessageUser to, long currentTime,int command){
        this.from = from;
        this.to = to;
        this.sessionId = currentTime;
        this.command= command;
    }

    public String toJsonString()
    {
        return JsonUtil.toJson(this);
    }
}
