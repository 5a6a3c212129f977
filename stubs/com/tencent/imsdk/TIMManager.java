// Stand-in for the Tencent IM SDK 4.x com.tencent.imsdk.TIMManager: an in-memory IM whose login, and messages (polled about once a second while logged in), go through the backend stand-in (its /im/* routes in
// stubs/server/BackendServer.java; a poll answered status -3 means the account's IM was logged in with a newer userSig: force offline).
package com.tencent.imsdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    Context context;
    String loginUser;
    String userSig;
    /** Per-user read and deleted-up-to seqs, so they outlive the process; null while logged out. */
    SharedPreferences prefs;
    /** Changes at every login/logout; a poller or answer of an older session is dropped. */
    volatile int session;
    TIMUserConfig userConfig = new TIMUserConfig();
    final List<TIMMessageListener> messageListeners = new ArrayList<>();
    final Map<String, TIMConversation> conversations = new LinkedHashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context, TIMSdkConfig config) {
        // The config is ignored in this stub, unlike the IM SDK, which sets itself up with the
        // config's sdkAppId.
        this.context = context.getApplicationContext();
    }

    public void setUserConfig(TIMUserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Succeeds only for the identifier and userSig the backend issued. */
    public void login(final String identifier, final String userSig, final TIMCallBack cb) {
        IMHttp.async(true, "/im/login", IMHttp.form("identifier", identifier, "userSig", userSig), (status, errMsg, answer) -> {
            if (status != 1) {
                cb.onError(status, errMsg);
                return;
            }
            endSession();
            final int mySession = session;
            loginUser = identifier;
            this.userSig = userSig;
            prefs = context.getSharedPreferences("timsdk_" + identifier, Context.MODE_PRIVATE);
            IMHttp.background(() -> poll(mySession, identifier, userSig));
            cb.onSuccess();
        });
    }

    public void logout(TIMCallBack cb) {
        if (loginUser != null) {
            IMHttp.async(true, "/im/logout", IMHttp.form("identifier", loginUser, "userSig", userSig), IMHttp.toCallBack(null));
        }
        endSession();
        if (cb != null) cb.onSuccess();
    }

    private void endSession() {
        session++;
        loginUser = null;
        userSig = null;
        prefs = null;
        conversations.clear();
    }

    /** Conversations that hold messages. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : conversations.values()) {
            if (!c.msgs.isEmpty()) list.add(c);
        }
        return list;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation c = conversations.get(peer);
        if (c == null) {
            c = new TIMConversation(type, peer, prefs == null ? 0 : prefs.getLong("read_" + peer, 0));
            conversations.put(peer, c);
        }
        return c;
    }

    /** Drops the conversation; its messages so far stay deleted when the box is synced again. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (prefs == null) return false;
        TIMConversation c = conversations.remove(peer);
        if (c != null && c.getLastMsg() != null) saveSeq("del_" + peer, c.getLastMsg().seq);
        return true;
    }

    /** Tells the refresh listener that conversations changed (e.g. read state). */
    void refreshed() {
        if (userConfig.refreshListener != null) userConfig.refreshListener.onRefresh();
    }

    void saveSeq(String key, long seq) {
        if (prefs != null) prefs.edit().putLong(key, seq).apply();
    }

    /** Poller thread of one session: the first answer re-syncs the box, later ones are new messages. */
    private void poll(final int mySession, String identifier, String userSig) {
        long after = 0;
        boolean sync = true;
        while (session == mySession) {
            try {
                JSONObject answer = IMHttp.exec(false, "/im/poll",
                        IMHttp.form("identifier", identifier, "userSig", userSig, "after", String.valueOf(after)));
                int status = answer.optInt("status");
                if (status == -2 || status == -3) {
                    IMHttp.main.post(() -> expired(mySession, status == -3));
                    return;
                }
                JSONArray data = answer.optJSONArray("data");
                if (status == 1 && data != null) {
                    if (data.length() > 0) {
                        after = data.optJSONObject(data.length() - 1).optLong("seq");
                        final boolean isSync = sync;
                        IMHttp.main.post(() -> deliver(mySession, data, isSync));
                    }
                    sync = false;
                }
            } catch (Exception e) {
                // backend not reachable: try again next round
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** userSig no longer valid: expired, or (kicked) the account's IM was logged in elsewhere since. */
    private void expired(int mySession, boolean kicked) {
        if (session != mySession) return;
        endSession();
        if (userConfig.userStatusListener == null) return;
        if (kicked) userConfig.userStatusListener.onForceOffline();
        else userConfig.userStatusListener.onUserSigExpired();
    }

    private void deliver(int mySession, JSONArray data, boolean sync) {
        if (session != mySession) return;
        List<TIMMessage> fresh = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            TIMMessage m = new TIMMessage();
            m.seq = o.optLong("seq");
            m.sender = o.optString("from");
            m.self = m.sender.equals(loginUser);
            m.time = o.optLong("time");
            String peer = m.self ? o.optString("to") : m.sender;
            if (m.seq <= prefs.getLong("del_" + peer, 0)) continue;
            JSONArray elems = o.optJSONArray("elems");
            for (int j = 0; elems != null && j < elems.length(); j++) {
                JSONObject e = elems.optJSONObject(j);
                String type = e.optString("type");
                if ("Custom".equals(type)) {
                    TIMCustomElem elem = new TIMCustomElem();
                    elem.setData(e.optString("data").getBytes(StandardCharsets.UTF_8));
                    elem.setDesc(e.optString("desc"));
                    elem.setExt(e.optString("ext").getBytes(StandardCharsets.UTF_8));
                    m.elems.add(elem);
                } else if ("Sound".equals(type)) {
                    TIMSoundElem elem = new TIMSoundElem();
                    elem.setPath(e.optString("url"));
                    elem.setDuration(e.optLong("duration"));
                    m.elems.add(elem);
                } else {
                    m.elems.add(new TIMElem());
                }
            }
            m.conversation = getConversation(TIMConversationType.C2C, peer);
            m.conversation.msgs.add(m);
            fresh.add(m);
        }
        if (fresh.isEmpty()) return;
        if (sync) {
            refreshed();
        } else {
            // The boolean each listener answers is ignored in this stub; in the IM SDK, true keeps
            // the messages from reaching later listeners.
            for (TIMMessageListener l : new ArrayList<>(messageListeners)) l.onNewMessages(fresh);
        }
    }
}
