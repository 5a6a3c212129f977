/*
 * Plain data holder for an advert entry: display name, image URL, id, and a jump type with its
 * target string. parseFromJson builds one from JSON through JsonUtil and toJsonString serialises
 * it back; the fields are public and also reachable through getters and setters.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Advert {
    public int jumpType;
    public String imgUrl;
    public int id;
    public String jumpTo;
    public String name;

    public static Advert parseFromJson(String json){
        return JsonUtil.fromJson(json,Advert.class);
    }
    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getJumpTo() {
        return jumpTo;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setJumpTo(String jumpTo) {
        this.jumpTo = jumpTo;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
