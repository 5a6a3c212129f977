/*
 * Mutable holder for a room number, stream addresses, a group id and a target player id, with
 * public fields and get/set pairs that assign without checks; unlike most beans here it has no
 * parseFromJson or toJsonString of its own.
 */
package com.fenlatix.livechat.bean;

public class Live {

    public long roomNum;
    public String flv;
    public String pushAddr;
    /**
     * groupId starts as an empty string rather than null, so getGroupId only yields null if null
     * is passed to setGroupId.
     */
    public String groupId = "";
    public long toPlayerId = 0;

    public String getFlv() {
        return flv;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPushAddr() {
        return pushAddr;
    }

    public long getRoomNum() {
        return roomNum;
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

    public void setPushAddr(String pushAddr) {
        this.pushAddr = pushAddr;
    }

    public void setRoomNum(long roomNum) {
        this.roomNum = roomNum;
    }

    public void setToPlayerId(long toPlayerId) {
        this.toPlayerId = toPlayerId;
    }
}
