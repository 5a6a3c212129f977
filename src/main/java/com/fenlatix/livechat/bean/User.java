/*
 * Keeps one user's account and profile state, including counts, levels, follow flags and the token
 * and userSig strings, and converts it to and from JSON with JsonUtil. parseFromJson hands the
 * string and User.class to JsonUtil.fromJson; toJsonString hands the whole instance, token and
 * userSig included, to JsonUtil.toJson. Fields are public and setters assign without checks, and
 * getUserIdStr gives the id as text.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class User {

    public int auth;
    public long birth;
    /**
     * charm, vip and wealth are long here, while LookMe keeps charm and wealth as int.
     */
    public long charm;
    public String city;
    public int clv;
    public String face;
    public int fans;
    public int followState;
    public int follows;
    public String imId;
    public String nick;
    /**
     * sex is a byte, so only -128 to 127 fit; setSex takes a byte, so a caller holding an int must
     * cast it first.
     */
    public byte sex;
    public String sign;
    public int state;
    /**
     * userId is long; getUserIdStr is the only getter here that derives a value rather than
     * passing a field through.
     */
    public long userId;
    public long vip;
    public long wealth;
    public int wlv;
    public String token;
    public String userSig;
    public int grade;

    /**
     * followMe is a boolean kept apart from the int followState, and nothing here keeps the two in
     * step.
     */
    public boolean followMe;

    /**
     * Static factory; what comes back for null or malformed text is up to JsonUtil.fromJson.
     */
    public static User parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr, User.class);
    }

    public int getAuth() {
        return auth;
    }

    public long getBirth() {
        return birth;
    }

    public long getCharm() {
        return charm;
    }

    public String getCity() {
        return city;
    }

    public int getClv() {
        return clv;
    }

    public String getFace() {
        return face;
    }

    public int getFans() {
        return fans;
    }

    public int getFollowState() {
        return followState;
    }

    public int getFollows() {
        return follows;
    }

    public int getGrade() {
        return grade;
    }

    public String getImId() {
        return imId;
    }

    public String getNick() {
        return nick;
    }

    public byte getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Concatenation with an empty string gives the decimal form of userId, so 42 yields "42" and a
     * negative id keeps its minus sign.
     */
    public String getUserIdStr() {
        return userId + "";
    }

    public String getUserSig() {
        return userSig;
    }

    public long getVip() {
        return vip;
    }

    public long getWealth() {
        return wealth;
    }

    public int getWlv() {
        return wlv;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClv(int clv) {
        this.clv = clv;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setFollows(int follows) {
        this.follows = follows;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public void setVip(long vip) {
        this.vip = vip;
    }

    public void setWealth(long wealth) {
        this.wealth = wealth;
    }

    public void setWlv(int wlv) {
        this.wlv = wlv;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
