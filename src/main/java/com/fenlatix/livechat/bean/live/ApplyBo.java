/*
 * JSON bean for a call application in a live room: a room number and group ID, the applicant's ID,
 * three pull-stream addresses (HLS, FLV and RTMP) and a push address. It converts through JsonUtil
 * and holds no logic beyond field access.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class ApplyBo {
    /**
     * On construction roomNum is 0 and groupId is the empty string rather than null, while the
     * four stream address fields and applyPlayId start unset (null and 0).
     */
    public long roomNum = 0;

    public String groupId = "";  // 直播间组ID

    public long applyPlayId; // 申请通话玩家ID

    public String hls; // 视频拉流 hls协议

    public String flv; // 视频拉流 flv协议

    public String rtmp; // 视频拉流 rtmp协议

    public String pushAddr; // 视频推流地址

    public static ApplyBo parseFromJson(String json) {
        return JsonUtil.fromJson(json, ApplyBo.class);
    }

    public long getApplyPlayId() {
        return applyPlayId;
    }

    public String getFlv() {
        return flv;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHls() {
        return hls;
    }

    public String getPushAddr() {
        return pushAddr;
    }

    public long getRoomNum() {
        return roomNum;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setApplyPlayId(long applyPlayId) {
        this.applyPlayId = applyPlayId;
    }

    public void setFlv(String flv) {
        this.flv = flv;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setHls(String hls) {
        this.hls = hls;
    }

    public void setPushAddr(String pushAddr) {
        this.pushAddr = pushAddr;
    }

    public void setRoomNum(long roomNum) {
        this.roomNum = roomNum;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
