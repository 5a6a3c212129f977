package app.config;

/**
 * Process-wide values set at start-up and by the screens.
 */
public class AppConfig {

    /** Set true once the launcher screen has run; screens opened without it restart from home. */
    public static boolean initialized;
    /** True while a user session is up (home screen shown); cleared on logout. */
    public static boolean loggedIn;
    /** True while some screen of the app is in the foreground. */
    public static boolean foreground;

    /** A call (JSON) or chat partner (user JSON) that arrived by push, opened on the next resume. */
    public static String pendingCallJson;
    public static String pendingChatUser;

    public static String filesDir;
    public static String picturesDir;
    public static String videoDir;
    /** Ends with a separator. */
    public static String crashLogDir;

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int navBarHeight;
    public static int topMargin;
    public static float fixedHeight;
    public static float giftOffset;

    public static boolean screenOn = true;

    /** Socket server from the setting livechat.socket ("host:port"). */
    public static String activeHost;
    public static int activePort;
    public static boolean socketConnected;
    public static int noResponseCount;

    static {
        String socket = System.getProperty("livechat.socket", "127.0.0.1:18081");
        int i = socket.lastIndexOf(':');
        activeHost = socket.substring(0, i);
        activePort = Integer.parseInt(socket.substring(i + 1));
    }
}
