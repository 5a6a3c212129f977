/*
 * Holds the tokens and ids from a WeChat OAuth answer and converts them to and from JSON through
 * JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * WeChat OAuth token answer. Until one is stored the access token reads "none".
 */
public class WXAccessTokenInfo {
    /**
     * Gson builds this class with its default constructor, so the initializer runs and an answer
     * without access_token keeps "none".
     */
    public String access_token = "none";
    public String refresh_token;
    public String openid;
    public String unionid;

    /** Never null: empty input gives the "none" token. */
    public static WXAccessTokenInfo parseFromJson(String json) {
        WXAccessTokenInfo info = JsonUtil.fromJson(json, WXAccessTokenInfo.class);
        return info == null ? new WXAccessTokenInfo() : info;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
