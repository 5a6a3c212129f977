/*
 * Numeric codes stored in VideoMessage.command, which receivers compare against getCommand(). CHAT
 * is 0, the default value of an int field, so a message whose command was never set reads as CHAT.
 */
package com.fenlatix.livechat.bean.message.video;

public enum VideoCommand
{
    /**
     * 普通聊天消息（图片，语音，文本等）
     */
    CHAT(0),
    /**
     * 视频呼叫消息
     */
    CALLING(1),
    /**
     * 视频取消呼叫消息
     */
    CALL_CANCEL(2),
    /**
     * 视频呼叫拒绝消息(提示通话已拒绝)
     */
    REJECTED(3),
    /**
     * 视频开始消息
     */
    START_VIDEO(4),
    /**
     * 视频结束消息
     */
    FINISH_VIDEO(5),
    /**
     * 视频呼叫超时（通话中断，未接听）
     */
    CALL_INTERRUPT(6);

    public int command;

    VideoCommand(int command)
    {
        this.command = command;
    }

    public int getCommand()
    {
        return this.command;
    }
}
