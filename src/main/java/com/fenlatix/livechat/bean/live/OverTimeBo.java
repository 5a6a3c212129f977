/*
 * JSON bean with a single applicant player ID, built and written through JsonUtil. applyPlayerId
 * reads 0 until a setter or parsed JSON supplies it.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class OverTimeBo {

    public long applyPlayerId;

    public static OverTimeBo parseFromJson(String json) {
        return JsonUtil.fromJson(json, OverTimeBo.class);
    }

    public long getApplyPlayerId() {
        return applyPlayerId;
    }

    public void setApplyPlayerId(long applyPlayerId) {
        this.applyPlayerId = applyPlayerId;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
