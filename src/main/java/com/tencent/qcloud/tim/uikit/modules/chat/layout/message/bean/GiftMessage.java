/*
 * Models a gift chat payload on top of the CommonChat header. Content holds the count, the hit
 * fields and a text, plus a nested Gift with id, name, image URL, gold and action.
 * CustomMessageGiftHolder parses it from JSON and shows the gift name with the count, the gift
 * image and the receiver's face.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class GiftMessage extends CommonChat {

    /**
     * Filled from the JSON content key. The gift holder dereferences it and its gift without null
     * checks, so payloads it renders must carry both.
     */
    public Content content;

    public static GiftMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, GiftMessage.class);
    }

    public static class Content {
        /**
         * Appended to the gift name with an x and no space: name Rose with count 3 is shown as
         * Rosex3.
         */
        public int count;
        public Gift gift;
        public int hitTimes;
        public int hitType;
        public String text;

        /**
         * The gift item itself. Of its fields, the gift holder reads only name and imgUrl.
         */
        public static class Gift {
            public int action;
            public int gold;
            public int id;
            /**
             * The gift holder passes this string to Glide to load the gift image.
             */
            public String imgUrl;
            public String name;

            public int getAction() {
                return action;
            }

            public int getGold() {
                return gold;
            }

            public int getId() {
                return id;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public String getName() {
                return name;
            }

            public void setAction(int action) {
                this.action = action;
            }

            public void setGold(int gold) {
                this.gold = gold;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public int getCount() {
            return count;
        }

        public Gift getGift() {
            return gift;
        }

        public int getHitTimes() {
            return hitTimes;
        }

        public int getHitType() {
            return hitType;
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

        public void setHitTimes(int hitTimes) {
            this.hitTimes = hitTimes;
        }

        public void setHitType(int hitType) {
            this.hitType = hitType;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * Serializes the whole object, including the inherited header fields, through GsonUtil.
     */
    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
