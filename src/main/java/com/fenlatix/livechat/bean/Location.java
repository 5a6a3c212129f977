/*
 * Plain holder for a place: a text description plus latitude and longitude kept as long, so only
 * whole-number values fit.
 */
package com.fenlatix.livechat.bean;

public class Location {
    public String desc;
    public long lat;
    public long lon;

    public String getDesc() {
        return desc;
    }

    public long getLat() {
        return lat;
    }

    public long getLon() {
        return lon;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setLat(long lat) {
        this.lat = lat;
    }

    public void setLon(long lon) {
        this.lon = lon;
    }

    public Location(){

    }

    /**
     * Argument order is lat, lon, desc, unlike the field order desc, lat, lon.
     */
    public Location(long lat,long lon,String desc){
        setLat(lat);
        setLon(lon);
        setDesc(desc);
    }

}
