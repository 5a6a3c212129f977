/*
 * Horn record filled from JSON by parseFromJson; createTime is a long so millisecond values fit,
 * and a missing field reads 0.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A horn (broadcast line) with its tagged text and creation time in ms: {"content":"...","createTime":0}.
 */
public class Horn {
    public String content;
    public long createTime;

    public static Horn parseFromJson(String json) {
        return JsonUtil.fromJson(json, Horn.class);
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
