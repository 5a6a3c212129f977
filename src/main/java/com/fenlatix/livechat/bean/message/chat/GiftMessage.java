/*
 * Gift chat message: a Content with display text, a Gift (name and image URL) and a count, on top
 * of CommonChat's chat type and its sender and receiver profiles. It parses and writes through
 * GsonUtil, the same helper as the parent.
 */
package com.fenlatix.livechat.bean.message.chat;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class GiftMessage extends CommonChat {

    public Content content;

    public static GiftMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, GiftMessage.class);
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    @Override
    public String toJsonString() {
        return GsonUtil.toJson(this);
    }

    /**
     * Content and Gift are static nested classes, so each can be built on its own. count reads 0
     * and text and gift read null until set.
     */
    public static class Content {
        public String text;
        public Gift gift;
        public int count;

        public int getCount() {
            return count;
        }

        public Gift getGift() {
            return gift;
        }

        public String getText() {
            return text;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setGift(Gift gift) {
            this.gift = gift;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Has only public fields and no accessors, unlike Content.
         */
        public static class Gift {
            public String name;
            public String imageUrl;
        }
    }
}
