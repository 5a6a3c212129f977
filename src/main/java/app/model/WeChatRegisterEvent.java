/*
 * Event carrying the union id and nickname for a new sign-up, both stored exactly as given.
 */
package app.model;

/**
 * A WeChat user to register: WXEntryActivity posts it and LoginTypeActivity opens the sign-up screen
 * with it. Nothing checks either field for null.
 */
public class WeChatRegisterEvent {
    public String unionid;
    public String nickname;

    public WeChatRegisterEvent(String unionid, String nickname) {
        this.unionid = unionid;
        this.nickname = nickname;
    }
}
