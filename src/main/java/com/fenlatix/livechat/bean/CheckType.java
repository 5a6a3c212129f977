/*
 * Holds one id and name with a checked flag that callers toggle through setCheck. parseFromJson
 * and toJsonString convert through JsonUtil, so a changed flag shows in the next toJsonString.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

/**
 * A choosable type (assets json/gril_type.json) and whether it is chosen: {"id":1,"name":"...","check":true}.
 */
public class CheckType {
    public int id;
    public String name;
    public boolean check;

    public CheckType(int id, String name, boolean check) {
        this.id = id;
        this.name = name;
        this.check = check;
    }

    /**
     * Gives null for null or empty input.
     */
    public static CheckType parseFromJson(String json) {
        return JsonUtil.fromJson(json, CheckType.class);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }
}
