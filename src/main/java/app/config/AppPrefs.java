/*
 * Keeps the app's settings and session data in one shared instance that is created on first use.
 * Most values go to the private SharedPreferences file "appInfo", which is opened from the
 * application context on first access and written with apply(). The session key, config and anchor
 * state live only in fields, so they last only as long as the process. The logged-in user is
 * cached in memory after setUser or the first getUser, and its raw JSON and token are persisted.
 * Video size is stored as one "width#height" string and read back with the TRTC 640x480 constant
 * as a fallback.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.AnchorState;
import com.fenlatix.livechat.bean.Config;
import com.fenlatix.livechat.bean.User;
import com.fenlatix.livechat.bean.WXAccessTokenInfo;

import app.util.StringUtils;
import app.util.TimeFormatUtil;

public class AppPrefs {

    /**
     * Null until the first getInstance call; after that, getInstance returns this same object.
     */
    public static AppPrefs instance;
    /**
     * Parsed copy of the logged-in user, set by setUser with non-empty JSON or filled lazily by
     * getUser from the stored JSON.
     */
    public User user;

    public static AppPrefs getInstance() {

        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public SharedPreferences prefs;

    /**
     * Opens the file once, from the application context rather than any caller's context, and
     * reuses that object on every later call.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = BaseApplication.getAppContext().getSharedPreferences("appInfo", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void setAcceptProtocol(boolean b) {

        getPrefs().edit().putBoolean("accept_protocol", b).apply();
    }

    /**
     * Reads false until the protocol is accepted, while the call and message switches below read
     * true when never set.
     */
    public boolean getAcceptProtocol() {
        return getPrefs().getBoolean("accept_protocol", false);
    }

    public void setUdid(Context context, String udid) {
        getPrefs().edit().putString("udid", udid).apply();
    }

    public String getUdid(Context context) {
        return getPrefs().getString("udid", "");
    }

    /**
     * Each call and message switch (notify, ringtones, vibration) has its own key, and the
     * switches do not depend on one another.
     */
    public void setCallNotify(boolean b) {

        getPrefs().edit().putBoolean("call_notify", b).apply();
    }

    public boolean getCallNotify() {
        return getPrefs().getBoolean("call_notify", true);
    }

    public void setCallRingtones(boolean b) {

        getPrefs().edit().putBoolean("call_ringtones", b).apply();
    }

    public boolean getCallRingtones() {
        return getPrefs().getBoolean("call_ringtones", true);
    }

    public void setCallVibration(boolean b) {

        getPrefs().edit().putBoolean("call_vibration", b).apply();
    }

    public boolean getCallVibration() {
        return getPrefs().getBoolean("call_vibration", true);
    }

    public void setMsgNotify(boolean b) {

        getPrefs().edit().putBoolean("msg_notify", b).apply();
    }

    public boolean getMsgNotify() {
        return getPrefs().getBoolean("msg_notify", true);
    }

    public void setMsgRingtones(boolean b) {

        getPrefs().edit().putBoolean("msg_ringtones", b).apply();
    }

    public boolean getMsgRingtones() {
        return getPrefs().getBoolean("msg_ringtones", true);
    }

    public void setMsgVibration(boolean b) {

        getPrefs().edit().putBoolean("msg_vibration", b).apply();
    }

    public boolean getMsgVibration() {
        return getPrefs().getBoolean("msg_vibration", true);
    }

    /**
     * Non-empty JSON replaces the cached user and is stored as is. Its token is saved only when it
     * is non-empty, so an empty token keeps the old one. Null or empty JSON only blanks the token,
     * and the cached user and the stored user JSON stay as they were.
     */
    public void setUser(String json) {

        if (StringUtils.isNotEmpty(json)) {
            user = User.parseFromJson(json);
            getPrefs().edit().putString("user", json).apply();
            saveToken(user.getToken());
        } else {
            getPrefs().edit().putString("token", "").apply();
        }

    }

    /**
     * Skips null or empty tokens instead of overwriting a stored one.
     */
    private void saveToken(String token) {

        if (StringUtils.isNotEmpty(token)) {
            getPrefs().edit().putString("token", token).apply();
        }
    }

    public void setWxAccessInfo(WXAccessTokenInfo info) {
        getPrefs().edit().putString("wx_access_info", info.toJsonString()).apply();
    }

    /**
     * When nothing was saved, the empty string is what gets passed to parseFromJson.
     */
    public WXAccessTokenInfo getWxAccessInfo() {
        return WXAccessTokenInfo.parseFromJson(getPrefs().getString("wx_access_info", ""));
    }

    /**
     * Phone login is recorded only when both values are non-null; otherwise the login type resets
     * to NONE and both fields are blanked. The password itself is never kept on the device.
     */
    public void saveLoginCredentials(String username, String password) {
        if (username != null && password != null) {
            getPrefs().edit().putInt("login_type", EnumTypes.LoginType.PHONE.getId()).apply();
            getPrefs().edit().putString("phone", username).apply();
            getPrefs().edit().remove("passwd").apply();
        } else {
            getPrefs().edit().putInt("login_type", EnumTypes.LoginType.NONE.getId()).apply();
            getPrefs().edit().putString("phone", "").apply();
            getPrefs().edit().putString("passwd", "").apply();
        }
    }

    public void setQqOpenid(String qqOpenid) {
        getPrefs().edit().putString("qq_openid", qqOpenid).apply();
    }

    /**
     * Kept in memory only and never written to preferences, so it is null again in each new
     * process.
     */
    public String sessionKey;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Stores a raw id under the same key that saveLoginCredentials fills with the PHONE or NONE
     * ids.
     */
    public void setLoginType(int type) {
        getPrefs().edit().putInt("login_type", type).apply();
    }

    public void markSayHiTime() {

        getPrefs().edit().putLong("say_hi_time", System.currentTimeMillis()).apply();
    }

    /**
     * True when the stored time and the current time format to the same string through
     * formatChineseDate. With no mark, the default 0 formats to the epoch date, which differs from
     * today's.
     */
    public boolean isSayHiToday() {
        return TimeFormatUtil.formatChineseDate(getPrefs().getLong("say_hi_time", 0)).equals(TimeFormatUtil.formatChineseDate(System.currentTimeMillis()));
    }

    public void setTopNotify(boolean top) {
        getPrefs().edit().putBoolean("top_notify", top).apply();
    }

    public boolean getTopNotify() {
        return getPrefs().getBoolean("top_notify", true);
    }

    public boolean hasPendingConfig() {

        // True while no config has been set or the set config is pending. Because setConfig(null)
        // installs a pending placeholder, this stays true until a real config is set.
        return AppPrefs.getInstance().getConfig() == null || (AppPrefs.getInstance().getConfig() != null && AppPrefs.getInstance().getConfig().isPending());
    }

    /**
     * Kept in memory only and null until setConfig is first called.
     */
    public Config config;

    public void setConfig(Config config) {

        // Null is replaced by a new Config with pay open and pending set, so getConfig never
        // returns null after any call here.
        if (config == null) {
            this.config = new Config();
            this.config.setOpenPay(true);
            this.config.setPending(true);
        } else {
            this.config = config;
        }


    }

    public Config getConfig() {
        return config;
    }

    /**
     * Kept in memory only and null until setAnchorState is called.
     */
    public AnchorState anchorState;

    public AnchorState getAnchorState() {
        return anchorState;
    }

    public void setAnchorState(AnchorState anchorState) {
        this.anchorState = anchorState;
    }

    public void setVideoSize(int width, int height) {
        // Packs both values into one string: 1280 and 720 are stored as "1280#720".
        getPrefs().edit().putString("VIDEO_PARAM", width + "#" + height).apply();
    }

    public int getVideoHeight() {
        // Splitting "1280#720" on '#' gives ["1280","720"], so this returns 720. A missing value,
        // or one without exactly two parts, falls back to the height of the 640x480 constant.
        String size = getPrefs().getString("VIDEO_PARAM", "");
        if (TextUtils.isEmpty(size)) {
            return AppConstants.VideoResolution.TRTC_VIDEO_RESOLUTION_640_480.getHeight();
        } else {
            String[] a = size.split("#");
            if (a.length == 2) {
                return Integer.parseInt(a[1]);
            } else {
                return AppConstants.VideoResolution.TRTC_VIDEO_RESOLUTION_640_480.getHeight();
            }
        }
    }

    public int getVideoWidth() {
        // Parses the same way as getVideoHeight but returns the first part, which is 1280 in that
        // example.
        String size = getPrefs().getString("VIDEO_PARAM", "");
        if (TextUtils.isEmpty(size)) {
            return AppConstants.VideoResolution.TRTC_VIDEO_RESOLUTION_640_480.getWidth();
        } else {
            String[] a = size.split("#");
            if (a.length == 2) {
                return Integer.parseInt(a[0]);
            } else {
                return AppConstants.VideoResolution.TRTC_VIDEO_RESOLUTION_640_480.getWidth();
            }
        }
    }


    /**
     * Returns {phone, password}; both are empty strings if never saved or after clearing, and the
     * password is empty since saveLoginCredentials no longer stores it.
     */
    public String[] getLoginCredentials() {
        return new String[]{getPrefs().getString("phone", ""), getPrefs().getString("passwd", "")};
    }

    public String getToken() {
        // Returns an empty string when no token was ever saved or after setUser received empty
        // JSON.
        return getPrefs().getString("token", "");
    }

    public int getLoginType() {
        // Returns 0 when never set. Other values come from setLoginType or from the LoginType ids
        // written by saveLoginCredentials.
        return getPrefs().getInt("login_type", 0);
    }

    public String getWxUnionId(Context context) {
        return getPrefs().getString("wx_unionid", "");
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getQqOpenid() {
        return getPrefs().getString("qq_openid", "");

    }

    public User getUser() {
        // Never returns null. It returns the cached user if there is one, otherwise the stored
        // JSON parsed, otherwise an empty User. Whichever is produced is cached for later calls.
        if (this.user == null) {
            this.user = User.parseFromJson(getPrefs().getString("user", ""));
        }

        if (this.user == null) {
            this.user = new User();
        }

        return this.user;
    }
}
