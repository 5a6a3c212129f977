/*
 * One item with an icon URL, a name, a jump target string and an int jumpType, converted to and
 * from JSON through JsonUtil; setters assign without checks.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class SelfItem {

    public String iconUrl;
    public String jumpTo;
    /**
     * jumpType is a plain int with default 0, and nothing here ties its value to what jumpTo must
     * contain.
     */
    public int jumpType;
    public String name;

    public static SelfItem parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,SelfItem.class);
    }

    public String getIconUrl() {
        return iconUrl;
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

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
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
