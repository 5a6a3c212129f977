package app.model;

/**
 * Two public strings set at construction and still assignable; nothing checks either for null.
 */
public class WeChatRegisterEvent {
    public String unionid;
    public String nickname;

    public WeChatRegisterEvent(String unionid, String nickname) {
        this.unionid = unionid;
        this.nickname = nickname;
    }
}
