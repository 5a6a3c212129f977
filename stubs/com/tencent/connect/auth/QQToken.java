// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the signed-in identity.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;
    private long expireTimeInSecond;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expireTimeInSecond = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() / 1000 < expireTimeInSecond;
    }
}
