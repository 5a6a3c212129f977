/*
 * JSON bean for setting up a call with a target player in a live room: a room number and group ID,
 * the target's ID, HLS, FLV and RTMP pull addresses and a push address. It converts through
 * JsonUtil and has no behaviour beyond accessors.
 */
package com.fenlatix.livechat.bean.live;

import app.util.JsonUtil;

public class PreConnect {
    /**
     * roomNum and toPlayerId start at 0 and groupId at the empty string, so these three never read
     * null after construction. The stream address fields start null.
     */
    public long roomNum = 0;

    public String groupId = "";  // 直播间组ID

    public long toPlayerId = 0; // 连麦目标玩家ID

    public String hls; // 视频拉流 hls协议

    public String flv; // 视频拉流 flv协议

    public String rtmp; // 视频拉流 rtmp协议

    public String pushAddr; // 视频推流地址

    public static PreConnect parseFromJson(String json) {
        return JsonUtil.fromJson(json, PreConnect.class);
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

    public long getToPlayerId() {
        return toPlayerId;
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

    public void setToPlayerId(long toPlayerId) {
        this.toPlayerId = toPlayerId;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
