/*
 * One name and content pair filled from JSON by parseFromJson, which gives null for null or empty
 * input.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * One labelled row of a user's profile: {"name":"Height","content":"170cm"}.
 */
public class UserItem {
    public String name;
    public String content;

    public static UserItem parseFromJson(String json) {
        return JsonUtil.fromJson(json, UserItem.class);
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
