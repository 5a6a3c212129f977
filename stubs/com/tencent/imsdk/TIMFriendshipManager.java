// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMFriendshipManager: profiles kept by the backend stand-in.
package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Own nick (Tag_Profile_IM_Nick) and face (Tag_Profile_IM_Image). */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack cb) {
        TIMManager m = TIMManager.getInstance();
        if (m.loginUser == null) {
            cb.onError(6014, "not logged in");
            return;
        }
        // Profile keys other than nick and image are dropped in this stub, unlike the IM SDK,
        // which also sets the other profile tags it is given.
        Object nick = profile.get("Tag_Profile_IM_Nick");
        Object face = profile.get("Tag_Profile_IM_Image");
        IMHttp.async(true, "/im/profile", IMHttp.form("identifier", m.loginUser, "userSig", m.userSig,
                "nick", nick == null ? null : nick.toString(), "faceUrl", face == null ? null : face.toString()),
                IMHttp.toCallBack(cb));
    }

    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        IMHttp.async(false, "/im/profiles", IMHttp.form("ids", String.join(",", identifiers)), (status, errMsg, answer) -> {
            if (status != 1) {
                cb.onError(status, errMsg);
                return;
            }
            List<TIMUserProfile> list = new ArrayList<>();
            JSONArray data = answer.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                TIMUserProfile p = new TIMUserProfile();
                p.identifier = o.optString("identifier");
                p.nickName = o.optString("nick");
                p.faceUrl = o.optString("faceUrl");
                list.add(p);
            }
            cb.onSuccess(list);
        });
    }
}
