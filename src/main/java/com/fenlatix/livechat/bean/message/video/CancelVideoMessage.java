/*
 * Cancelled call invitation. The constructor fixes command to CALL_CANCEL (2); the empty
 * constructor leaves it at 0.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

public class CancelVideoMessage extends VideoMessage
{
    public CancelVideoMessage(MessageUser from, MessageUser to, long currentTime)
    {
        super(from, to, currentTime, VideoCommand.CALL_CANCEL.getCommand());
    }
    public CancelVideoMessage(){}
}
