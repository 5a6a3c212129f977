/*
 * Three amount figures kept as doubles, read from and written to JSON through JsonUtil's fromJson
 * and toJson.
 */
package com.fenlatix.livechat.bean;

import app.util.JsonUtil;

public class Profit {

    /**
     * All three are double, so values like 0.1 are approximate in binary and sums can drift by
     * tiny fractions.
     */
    public double bounty;
    public double point;
    public double putBounty;

    public static Profit parseFromJson(String jsonStr){
        return JsonUtil.fromJson(jsonStr,Profit.class);
    }

    public double getBounty() {
        return bounty;
    }

    public double getPoint() {
        return point;
    }

    public double getPutBounty() {
        return putBounty;
    }

    public void setBounty(double bounty) {
        this.bounty = bounty;
    }

    public void setPoint(double point) {
        this.point = point;
    }

    public void setPutBounty(double putBounty) {
        this.putBounty = putBounty;
    }

    public String toJsonString(){
        return JsonUtil.toJson(this);
    }
}
