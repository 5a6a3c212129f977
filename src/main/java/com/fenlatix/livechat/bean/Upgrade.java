/*
 * Carries an upgrade notice, with title, tip, name, download URL and a force flag, to and from
 * JSON via JsonUtil.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Upgrade {

    public String downUrl;
    /**
     * force defaults to false, so a freshly built Upgrade is not forced until setForce(true) is
     * called; isForce reads it back.
     */
    public boolean force;
    public String name;
    public String tip;
    public String title;

    /**
     * Returns whatever JsonUtil.fromJson yields for this class.
     */
    public static Upgrade parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,Upgrade.class);

    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getName() {
        return name;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public boolean isForce() {
        return force;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }

}
