/*
 * Text chat message that parses content given either as an object with a text field or as a bare
 * string.
 */
package com.fenlatix.livechat.bean.message.chat;

import com.google.gson.JsonObject;

import app.util.JsonUtil;

public class TxtMessage extends CommonChat {

    public Content content;

    public static TxtMessage parseFromJson(String json) {
        // Any exception from the direct mapping leads to a second pass that rewrites
        // {"content":"hi"} as {"content":{"text":"hi"}} and parses again. If content is missing or
        // is not a primitive, that second pass throws, and so does a failure of the re-parse.
        try {
            return JsonUtil.fromJson(json, TxtMessage.class);
        } catch (Exception e) {
            // content may arrive as a plain string; wrap it as {"text": ...}
            JsonObject root = JsonUtil.parseObject(json);
            JsonObject textContent = new JsonObject();
            textContent.addProperty("text", root.get("content").getAsString());
            root.add("content", textContent);
            return JsonUtil.fromJson(root.toString(), TxtMessage.class);
        }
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
     * Inner rather than static, unlike the Content types of AudioMessage and GiftMessage, so
     * building one in code needs an enclosing TxtMessage instance.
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
}
