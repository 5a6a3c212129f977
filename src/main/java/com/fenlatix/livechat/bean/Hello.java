/*
 * Greeting record filled from JSON by parseFromJson, which gives null for null or empty input.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A ready-made greeting for say-hi: {"id":1,"word":"Hi"}.
 */
public class Hello {
    public int id;
    public String word;

    public static Hello parseFromJson(String json) {
        return JsonUtil.fromJson(json, Hello.class);
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }
}
