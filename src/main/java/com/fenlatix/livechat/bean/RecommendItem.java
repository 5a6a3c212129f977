/*
 * Keeps one recommended player's profile fields, built from JSON by parseFromJson via
 * JsonUtil.fromJson and turned back into JSON by toJsonString via JsonUtil.toJson; all fields are
 * public and setters assign without checks.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class RecommendItem {

    public long birth;
    public String face;
    public String nick;
    public int perGold;
    /**
     * playerId is int here while User.userId is long, so an id above 2147483647 cannot be held in
     * this field and would not fit when copied from a User.
     */
    public int playerId;
    public String selfDesc;
    public int sex;
    /**
     * state is a plain int with no checks; which values are meaningful is not enforced here.
     */
    public int state;

    public static RecommendItem parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr, RecommendItem.class);
    }

    public long getBirth() {
        return birth;
    }

    public String getFace() {
        return face;
    }

    public String getNick() {
        return nick;
    }

    public int getPerGold() {
        return perGold;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getSelfDesc() {
        return selfDesc;
    }

    public int getSex() {
        return sex;
    }

    public int getState() {
        return state;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPerGold(int perGold) {
        this.perGold = perGold;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public void setSelfDesc(String selfDesc) {
        this.selfDesc = selfDesc;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
