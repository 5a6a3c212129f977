/*
 * Voice chat message: CommonChat's chat type and its sender and receiver profiles, plus a Content
 * with a voice URL and an int duration. Unlike CommonChat and GiftMessage, which use GsonUtil, it
 * parses and writes with JsonUtil.
 */
package com.fenlatix.livechat.bean.message.chat;

import app.util.JsonUtil;

public class AudioMessage extends CommonChat {

    public Content content;

    public static AudioMessage parseFromJson(String json) {
        return JsonUtil.fromJson(json, AudioMessage.class);
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Static nested class, so it can be built without an AudioMessage instance. duration reads 0
     * and voiceUrl reads null until set, and its own toJsonString writes just these two fields.
     */
    public static class Content {
        public String voiceUrl;
        public int duration;

        public int getDuration() {
            return duration;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setVoiceUrl(String voiceUrl) {
            this.voiceUrl = voiceUrl;
        }

        public String toJsonString() {
            return JsonUtil.toJson(this);
        }
    }
}
