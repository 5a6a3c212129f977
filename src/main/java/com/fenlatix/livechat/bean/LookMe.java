/*
 * Carries one user's profile figures and text, read from and written to JSON through the shared
 * JsonUtil helper. parseFromJson hands the string and this class to JsonUtil.fromJson and returns
 * what it gives; toJsonString passes the whole instance to JsonUtil.toJson. Every field is public
 * and each setter assigns without checks, so values stay exactly as parsed or set.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class LookMe {

    public int auth;
    public long birth;
    /**
     * charm and wealth are int here but long in User, so a large figure taken from a User may not
     * fit when copied into this class.
     */
    public int charm;
    public int clv;
    public String face;
    public long lastTime;
    public String nick;
    public int sex;
    public String sign;
    public long userId;
    public int vip;
    public int wealth;
    public int wlv;

    /**
     * Static factory; what comes back for null, empty or malformed text depends on
     * JsonUtil.fromJson, so callers should be ready for that.
     */
    public static LookMe parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,LookMe.class);
    }

    public int getAuth() {
        return auth;
    }

    public long getBirth() {
        return birth;
    }

    public int getCharm() {
        return charm;
    }

    public int getClv() {
        return clv;
    }

    public String getFace() {
        return face;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public long getUserId() {
        return userId;
    }

    public int getVip() {
        return vip;
    }

    public int getWealth() {
        return wealth;
    }

    public int getWlv() {
        return wlv;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public void setClv(int clv) {
        this.clv = clv;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }

    public void setWlv(int wlv) {
        this.wlv = wlv;
    }

    /**
     * Unset fields still hold Java defaults, 0 or null, at this point; how those are written is up
     * to JsonUtil.toJson.
     */
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
