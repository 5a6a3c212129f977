/*
 * JSON bean that pairs an applicant player ID with a live record ID and converts through JsonUtil.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class StartBo {
    /**
     * Both longs start at 0 on construction, so 0 cannot be told apart from a field that was never
     * set.
     */
    public long applyPlayerId;
    public long liveRecordId;

    public static StartBo parseFromJson(String json) {
        return JsonUtil.fromJson(json, StartBo.class);
    }

    public long getApplyPlayerId() {
        return applyPlayerId;
    }

    public long getLiveRecordId() {
        return liveRecordId;
    }

    public void setApplyPlayerId(long applyPlayerId) {
        this.applyPlayerId = applyPlayerId;
    }

    public void setLiveRecordId(long liveRecordId) {
        this.liveRecordId = liveRecordId;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
