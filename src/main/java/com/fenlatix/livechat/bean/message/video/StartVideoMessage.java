/*
 * Call-start message. The constructor fixes command to START_VIDEO (4) and attaches the
 * VideoConfig. The empty constructor leaves config null.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

public class StartVideoMessage extends VideoMessage
{
    public VideoConfig config;

    public StartVideoMessage(MessageUser from, MessageUser to, long currentTime,VideoConfig config)
    {
        super(from, to, currentTime, VideoCommand.START_VIDEO.getCommand());
        this.config = config;
    }
    public StartVideoMessage(){}
}
