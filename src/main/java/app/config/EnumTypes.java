package app.config;

/**
 * Codes shared with the server.
 */
public class EnumTypes {

    public enum LoginType {
        NONE(0), PHONE(1), WECHAT(2);

        private final int id;

        LoginType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum Gender {
        MAN(1, "男"), FEMAN(2, "女");

        private final int id;
        private final String label;

        Gender(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum AuthStatus {
        NOT_AUTH(0), AUTHING(1), AUTH(2);

        private final int id;

        AuthStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public enum FollowStatus {
        NO_FOLLOW(0), FOLLOWED(1);

        private final int id;

        FollowStatus(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Anchor/user state codes, with the texts QrCodeHelper.getStatusText shows for them. */
    public enum OnlineState {
        OFFLINE(0, "离线"), CHATTING(1, "在聊"), IDLE(2, "空闲"), ACTIVE(3, "活跃"), NOT_DISTURB(5, "勿扰");

        private final int id;
        private final String label;

        OnlineState(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /** Unknown codes count as OFFLINE. */
        public static OnlineState fromId(int id) {
            for (OnlineState s : values()) {
                if (s.id == id) return s;
            }
            return OFFLINE;
        }
    }
}
