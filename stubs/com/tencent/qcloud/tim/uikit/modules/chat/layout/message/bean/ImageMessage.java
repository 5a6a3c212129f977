// Stand-in for TUIKit fork's ImageMessage bean: an image chat payload (CommonChat fields + content.imageUrl).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class ImageMessage extends CommonChat {

    public Content content;

    public static ImageMessage parseFromJson(String json) {
        return GsonUtil.fromJson(json, ImageMessage.class);
    }

    public static class Content {
        public String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public Content getContent() {
        return content;
    }
}
