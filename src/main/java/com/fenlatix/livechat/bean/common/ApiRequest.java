/*
 * Mutable holder for client details (an int OS code, device name and ID, an int version, a package
 * ID and a channel string), each open both as a public field and through a getter and setter pair.
 * Both routes read and write the same field.
 */
package com.fenlatix.livechat.bean.common;

/**
 * No constructor assigns anything, so the int fields read 0 and the String fields read null until
 * a setter or a direct assignment fills them.
 */
public class ApiRequest {
    public int os; // 操作系统
    public String deviceName; // 设备系统名称
    public String deviceId; // 设备唯一ID
    public int version; // 版本号
    public int packId; // 唯一包名ID
    public String channel; // 渠道


    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getOs() {
        return os;
    }

    public int getPackId() {
        return packId;
    }

    public int getVersion() {
        return version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
