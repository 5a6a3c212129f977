/*
 * JSON bean that carries one target player ID and converts through JsonUtil. toPlayerId reads 0
 * until it is set.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class RejectBo {

    public long toPlayerId;

    public static RejectBo parseFromJson(String json) {
        return JsonUtil.fromJson(json, RejectBo.class);
    }

    public long getToPlayerId() {
        return toPlayerId;
    }

    public void setToPlayerId(long toPlayerId) {
        this.toPlayerId = toPlayerId;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
