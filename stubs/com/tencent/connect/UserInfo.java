// Stand-in for the QQ SDK's com.tencent.connect.UserInfo: the profile of the signed-in test identity, from the system
// properties livechat.qq.nickname / livechat.qq.figureurl / livechat.qq.gender, else derived from the openid.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String openId = token.getOpenId();
            if (openId == null || !token.isSessionValid()) {
                listener.onError(new UiError(100030, "not signed in", null));
                return;
            }
            // Here the profile is built from system properties and the openid, with no network
            // request, whereas the QQ SDK fetches it from QQ's servers.
            try {
                String face = System.getProperty("livechat.qq.figureurl", "");
                JSONObject info = new JSONObject();
                info.put("ret", 0);
                info.put("nickname", System.getProperty("livechat.qq.nickname",
                        "QQ" + openId.substring(Math.max(0, openId.length() - 6))));
                info.put("gender", System.getProperty("livechat.qq.gender", "男"));
                info.put("figureurl_qq_1", face);
                info.put("figureurl_qq_2", face);
                listener.onComplete(info);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        });
    }
}
