/*
 * Anchor listing record with int video and voice prices, a nested User, and values such as high,
 * self, sex and state. Prices come in two forms: getRawVideoPrice and getRawVoicePrice return the
 * stored ints, while getVideoPrice and getVoicePrice turn them into display text.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class AnchorInfo {
    public int high;
    public String imgUrl;
    public int videoPrice;
    public int voicePrice;
    public int self;
    public int sex;
    public int state;
    public User user;
    public long userId;
    public static AnchorInfo parseFromJson(String json){
        return JsonUtil.fromJson(json,AnchorInfo.class);
    }
    public int getHigh() {
        return high;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getRawVideoPrice() {
        return videoPrice;
    }

    public int getRawVoicePrice() {
        return voicePrice;
    }

    public int getSelf() {
        return self;
    }

    public int getSex() {
        return sex;
    }

    public int getState() {
        return state;
    }

    public User getUser() {
        return user;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Zero shows as "免费" (free); any other value n shows as n followed by "金币/每分钟" (gold coins per
     * minute), e.g. 30 gives "30金币/每分钟". Negative values are not treated specially.
     */
    public String getVideoPrice(){
        if(videoPrice==0)
            return "免费";
        return videoPrice+"金币/每分钟";
    }

    public String getVoicePrice() {
        if(voicePrice==0)
            return "免费";
        return voicePrice+"金币/每分钟";
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Setters take the raw int, so setVideoPrice(0) makes getVideoPrice return the free text.
     */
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
