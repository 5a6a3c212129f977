/*
 * Data holder for an anchor's profile: user id, nickname, price, charm, signature, image URL,
 * birth value, state text and sex as a byte. parseFromJson fills it through JsonUtil.fromJson and
 * toJsonString serialises it; every field is public and also has a plain getter and setter.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Anchor {
    public long userId;
    public String nick;
    /**
     * price is a long here, whereas AnchorInfo and FreeCall keep their prices as int.
     */
    public long price;
    public long charm;
    public String sign;
    public String imgUrl;
    public long birth;
    public String state;
    public byte sex;
    public static Anchor parseFromJson(String json){
        return JsonUtil.fromJson(json,Anchor.class);
    }
    public long getBirth() {
        return birth;
    }

    public long getCharm() {
        return charm;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNick() {
        return nick;
    }

    public long getPrice() {
        return price;
    }

    public byte getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public String getState() {
        return state;
    }

    public long getUserId() {
        return userId;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
