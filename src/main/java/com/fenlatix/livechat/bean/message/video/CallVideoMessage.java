/*
 * Video call invitation. The four-argument constructor fixes command to CALLING (1). parseFromJson
 * and toJsonString go through JsonUtil with this class, so a parsed message is a CallVideoMessage.
 */
package com.fenlatix.livechat.bean.message.video;

import com.fenlatix.livechat.bean.message.MessageUser;

import app.util.JsonUtil;

public class CallVideoMessage extends VideoMessage
{
    public CallVideoMessage()
    {
    }
    public static CallVideoMessage parseFromJson(String json)
    {
        return JsonUtil.fromJson(json,CallVideoMessage.class);
    }
    @Override
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
    public CallVideoMessage(MessageUser from,MessageUser to,long currentTime){
        super(from,to,currentTime, VideoCommand.CALLING.getCommand());
    }
}
