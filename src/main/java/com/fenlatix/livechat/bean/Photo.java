/*
 * Album photo record converted to and from JSON through JsonUtil; parseFromJson gives null for
 * null or empty input.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A photo in a user's album: {"id":1,"imgUrl":"..."}.
 */
public class Photo {
    public int id;
    public String imgUrl;

    public static Photo parseFromJson(String json) {
        return JsonUtil.fromJson(json, Photo.class);
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
