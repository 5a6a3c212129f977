/*
 * Settings carried by StartVideoMessage: an app ID, an SDK app ID and a key, each a plain string
 * with a getter and setter. Nothing is validated, and each stays null until it is set.
 */
package com.fenlatix.livechat.bean.message.video;

public class VideoConfig
{
    public String appId;
    public String sdkAppId;
    public String secretKey;

    public String getAppId()
    {
        return appId;
    }

    public String getSdkAppId()
    {
        return sdkAppId;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setSdkAppId(String sdkAppId)
    {
        this.sdkAppId = sdkAppId;
    }

    public void setSecretKey(String secretKey)
    {
        this.secretKey = secretKey;
    }
}
