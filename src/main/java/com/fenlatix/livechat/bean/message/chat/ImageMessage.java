/*
 * Content is turned by JsonUtil into the content string of an image message, so set imageUrl
 * before calling toJsonString, which writes the field as it stands at that moment.
 */
package com.fenlatix.livechat.bean.message.chat;

import app.util.JsonUtil;

/**
 * An image chat message; its content is {"imageUrl":"..."}.
 */
public class ImageMessage {

    public static class Content {
        public String imageUrl;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String toJsonString() {
            return JsonUtil.toJson(this);
        }
    }
}
