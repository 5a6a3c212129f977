// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMUserProfile (a user's IM nick and face).
package com.tencent.imsdk;

public class TIMUserProfile {
    public String identifier;
    public String nickName;
    public String faceUrl;

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
