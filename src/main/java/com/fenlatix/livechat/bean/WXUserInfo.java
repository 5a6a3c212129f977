package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * WeChat user info answer; the app keeps it but reads none of its fields.
 */
public class WXUserInfo {

    public static WXUserInfo parseFromJson(String json) {
        return JsonUtil.fromJson(json, WXUserInfo.class);
    }
}
