/*
 * Models an audio chat payload: the CommonChat sender and receiver header plus a nested Content
 * holding a duration and a voice URL. Both the whole message and the Content alone can be turned
 * into JSON through GsonUtil.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class AudioMessage extends CommonChat {

    /**
     * Filled from the JSON content key. CustomMessageAudioHolder reads it without a null check, so
     * the audio payloads it shows must carry it.
     */
    public Content content;

    public static AudioMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, AudioMessage.class);
    }

    public static class Content {
        /**
         * The audio holder shows a 0 here as 1 and uses the value to size the bubble.
         */
        public int duration;
        public String voiceUrl;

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
            return GsonUtil.toJson(this);
        }
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
