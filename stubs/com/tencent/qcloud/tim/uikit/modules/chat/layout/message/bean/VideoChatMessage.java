// Stand-in for TUIKit fork's VideoChatMessage bean: a call record payload (CommonChat fields + content {state, free, text, type}; type 1 = voice call, else video).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class VideoChatMessage extends CommonChat {

    public Content content;

    public static VideoChatMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, VideoChatMessage.class);
    }

    public static class Content {
        public int state;
        public int free;
        public String text;
        public int type;

        public int getState() {
            return state;
        }

        public int getFree() {
            return free;
        }

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }
    }

    public Content getContent() {
        return content;
    }
}
