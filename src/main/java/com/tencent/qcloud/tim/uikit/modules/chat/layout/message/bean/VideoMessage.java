/*
 * Video chat payload: the CommonChat header plus a command code, a session id and a session type,
 * parsed from JSON. It defines no toJsonString of its own, so the inherited CommonChat one
 * serializes it.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class VideoMessage extends CommonChat{

    public int command;
    public long sessionId;
    public int sessionType;

    public static VideoMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, VideoMessage.class);
    }


    public int getCommand() {
        return command;
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }
}
