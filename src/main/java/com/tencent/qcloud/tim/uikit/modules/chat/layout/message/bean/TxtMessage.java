/*
 * Text chat payload whose content holds a single text field. parseFromJson accepts content either
 * as an object with a text key or as a bare string.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.bean;

import com.google.gson.JsonObject;
import com.tencent.qcloud.tim.uikit.utils.GsonUtil;

public class TxtMessage extends CommonChat {

    public Content content;

    public static TxtMessage parseFromJson(String json) {
        try {
            // The first attempt expects content to be an object. A bare string there makes it
            // throw, and control moves to the catch.
            return GsonUtil.fromJson(json, TxtMessage.class);
        } catch (Exception e) {
            // "content" may be a plain string; wrap it into an object with a "text" field
            JsonObject jsonObject = GsonUtil.parseJson(json);
            JsonObject textJson = new JsonObject();
            // Example: {"content":"hi"} becomes {"content":{"text":"hi"}} before the second parse.
            // A missing content key or a non-string value makes this line throw, and that
            // exception leaves parseFromJson.
            textJson.addProperty("text",jsonObject.get("content").getAsString());
            jsonObject.add("content",textJson);

            return GsonUtil.fromJson(jsonObject.toString(), TxtMessage.class);
        }

    }

    /**
     * Inner class rather than static, so every Content instance belongs to an enclosing
     * TxtMessage.
     */
    public class Content {
        public String text;

        public String getText() {
            return text;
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

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
