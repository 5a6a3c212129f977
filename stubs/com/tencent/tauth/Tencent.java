// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: no QQ app here; login completes for the local test identity given
// in the system property livechat.qq.openid, and fails when none is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String EXPIRES_IN = String.valueOf(90L * 24 * 3600);
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty("livechat.qq.openid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(openId)) {
                listener.onError(new UiError(-6, "QQ sign-in is not available", "no QQ identity (livechat.qq.openid) on this device"));
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("ret", 0);
                result.put("openid", openId);
                // The access token is random, and no server issued it or will check it, unlike the
                // QQ SDK's, which QQ's login returns.
                result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                result.put("expires_in", EXPIRES_IN);
                listener.onComplete(result);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** login() starts no activity, so no activity result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
