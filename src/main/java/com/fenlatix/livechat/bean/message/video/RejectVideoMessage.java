/*
 * Rejected call. The constructor fixes command to REJECTED (3); the empty constructor leaves it at
 * 0.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

public class RejectVideoMessage extends VideoMessage
{
    public RejectVideoMessage(MessageUser from, MessageUser to, long currentTime)
    {
        super(from, to, currentTime, VideoCommand.REJECTED.getCommand());
    }
    public RejectVideoMessage(){}
}
