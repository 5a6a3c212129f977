/*
 * JSON bean that names both sides of a call, the target player and the applicant, and converts
 * through JsonUtil.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class EndBo {
    /**
     * Both IDs start at 0, so reading code cannot tell an ID that was never set from an explicit
     * 0.
     */
    public long toPlayerId;
    public long applyPlayerId;

    public static EndBo parseFromJson(String json) {
        return JsonUtil.fromJson(json, EndBo.class);
    }

    public long getApplyPlayerId() {
        return applyPlayerId;
    }

    public long getToPlayerId() {
        return toPlayerId;
    }

    public void setApplyPlayerId(long applyPlayerId) {
        this.applyPlayerId = applyPlayerId;
    }

    public void setToPlayerId(long toPlayerId) {
        this.toPlayerId = toPlayerId;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
