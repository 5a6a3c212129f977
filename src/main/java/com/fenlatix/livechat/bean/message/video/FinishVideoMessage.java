/*
 * Marks the end of a call. The constructor fixes command to FINISH_VIDEO (5). videoTime, the call
 * duration, is set separately and stays 0 until then.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

public class FinishVideoMessage extends VideoMessage
{
    /**
     * 通话时长
     */
    public long videoTime;
    public  long getVideoTime(){
        return videoTime;
    }
    public void setVideoTime(long videoTime){
        this.videoTime = videoTime;
    }
    public FinishVideoMessage(MessageUser from, MessageUser to, long currentTime)
    {
        super(from, to, currentTime, VideoCommand.FINISH_VIDEO.getCommand());
    }
    public FinishVideoMessage(){}
}
