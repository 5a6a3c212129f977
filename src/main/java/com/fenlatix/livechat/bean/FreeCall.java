/*
 * Record with a user id, a nested User, an image URL, sex, and int video and voice prices. Unlike
 * AnchorInfo, its price getters return the raw ints with no display text. parseFromJson and
 * toJsonString convert it through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class FreeCall {
    public String imgUrl;
    public int sex;
    public User user;
    public long userId;
    public int videoPrice;
    public int voicePrice;
    public static FreeCall parseFromJson(String json){
        return JsonUtil.fromJson(json, FreeCall.class);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getSex() {
        return sex;
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        return userId;
    }

    public int getVideoPrice() {
        return videoPrice;
    }

    public int getVoicePrice() {
        return voicePrice;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVideoPrice(int videoPrice) {
        this.videoPrice = videoPrice;
    }

    public void setVoicePrice(int voicePrice) {
        this.voicePrice = voicePrice;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
