/*
 * Marks a call that timed out unanswered. The constructor fixes command to CALL_INTERRUPT (6); the
 * empty constructor leaves it at 0.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

public class CallInteruptVideoMessage extends VideoMessage
{
    public CallInteruptVideoMessage(MessageUser from, MessageUser to, long currentTime)
    {
        super(from, to, currentTime, VideoCommand.CALL_INTERRUPT.getCommand());
    }
    public CallInteruptVideoMessage(){}
}
