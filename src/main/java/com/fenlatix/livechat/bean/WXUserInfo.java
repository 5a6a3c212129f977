/*
 * Holds the union id and nickname of a WeChat user, filled from JSON by parseFromJson, which gives
 * null for null or empty input.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * WeChat user info answer: the union id is the account the app logs in and registers with, the
 * nickname the name a new account starts with.
 */
public class WXUserInfo {
    public String unionid;
    public String nickname;

    public static WXUserInfo parseFromJson(String json) {
        return JsonUtil.fromJson(json, WXUserInfo.class);
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }
}
