/*
 * Holds an anchor's state value alongside an id, a code string, and image and video URLs;
 * parseFromJson and toJsonString convert through JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class AnchorState {
    public String imgUrl;
    /**
     * state is a bare int; this class defines no meaning for its values.
     */
    public int state;
    public String videoUrl;
    public long id;
    public String code;

    public static AnchorState parseFromJson(String json){
        return JsonUtil.fromJson(json, AnchorState.class);
    }
    public String getCode() {
        return code;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getState() {
        return state;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
