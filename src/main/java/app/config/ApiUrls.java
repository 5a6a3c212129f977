package app.config;

/**
 * Addresses of the app's backend. It stands in for the backend's address table: every URL is built
 * from the base URL in the system property "livechat.api" (the backend stand-in server.BackendServer
 * on this machine), read once when this class is loaded. Names meaning one endpoint share one path.
 */
public class ApiUrls {

    public static String BASE = System.getProperty("livechat.api", "http://127.0.0.1:18080");

    // app
    public static String configUrl = BASE + "/app/config";
    public static String CHECK_UPGRADE = BASE + "/app/upgrade";
    public static String typeListUrl = BASE + "/app/types";
    public static String selfItemsUrl = BASE + "/app/self-items";
    public static String accountUrl = selfItemsUrl;
    public static String goldTipUrl = selfItemsUrl;
    public static String advertListUrl = BASE + "/app/adverts";
    public static String taskListUrl = BASE + "/app/tasks";
    public static String feedbackUrl = BASE + "/app/feedback";

    // codes and account
    public static String sendRegisterCodeUrl = BASE + "/code/send";
    public static String sendResetCodeUrl = sendRegisterCodeUrl;
    public static String SEND_CODE = sendRegisterCodeUrl;
    public static String verifyCodeUrl = BASE + "/code/verify";
    public static String CHECK_CODE = verifyCodeUrl;
    public static String phoneCheckUrl = BASE + "/user/phone/check";
    public static String checkPhoneUrl = phoneCheckUrl;
    public static String registerUrl = BASE + "/user/register";
    public static String loginUrl = BASE + "/user/login";
    public static String autoLoginUrl = BASE + "/user/login/token";
    public static String loginTokenUrl = autoLoginUrl;
    public static String logoutUrl = BASE + "/user/logout";
    public static String onlineCheckUrl = BASE + "/user/online";
    public static String heartbeatUrl = BASE + "/user/heartbeat";
    public static String resetPasswordUrl = BASE + "/user/password/reset";
    public static String BIND_PHONE = BASE + "/user/phone/bind";
    public static String sessionKeyUrl = BASE + "/user/phone";
    public static String userPhoneUrl = sessionKeyUrl;

    // users
    public static String userInfoUrl = BASE + "/user/info";
    public static String USER_INFO = userInfoUrl;
    public static String fetchUserInfoUrl = userInfoUrl;
    public static String openUserInfoUrl = userInfoUrl;
    public static String checkUserUrl = userInfoUrl;
    public static String userItemsUrl = BASE + "/user/items";
    public static String modifyUserUrl = BASE + "/user/update";
    public static String updateUserInfoUrl = modifyUserUrl;
    public static String modifyProfileUrl = modifyUserUrl;
    public static String applyHeaderUrl = BASE + "/user/face/apply";
    public static String queryStatusUrl = BASE + "/user/status";
    public static String userPageUrl = BASE + "/user/page";
    public static String userListUrl = userPageUrl;
    public static String luckUrl = BASE + "/user/luck";
    public static String followUrl = BASE + "/user/follow";
    public static String followUserUrl = followUrl;
    public static String unfollowUrl = BASE + "/user/unfollow";
    public static String fansListUrl = BASE + "/user/fans";
    public static String followListUrl = BASE + "/user/follows";
    public static String lookListUrl = BASE + "/user/looks";
    public static String blackUserUrl = BASE + "/black/add";
    public static String REMOVE_BLACKLIST = BASE + "/black/remove";
    public static String BLACKLIST = BASE + "/black/list";
    public static String reportUrl = BASE + "/user/report";
    public static String getNoDisturbUrl = BASE + "/option/get";
    public static String optionUrl = getNoDisturbUrl;
    public static String LOAD_PUSH_URL = getNoDisturbUrl;
    public static String setNoDisturbUrl = BASE + "/option/push";
    public static String SAVE_PUSH_URL = setNoDisturbUrl;
    public static String setThresholdUrl = BASE + "/option/threshold";

    // photos and uploads
    public static String userPhotosUrl = BASE + "/photo/list";
    public static String loadPhotosUrl = userPhotosUrl;
    public static String addPhotoUrl = BASE + "/photo/add";
    public static String deletePhotoUrl = BASE + "/photo/delete";
    public static String uploadImageUrl = BASE + "/upload/image";
    public static String uploadFileUrl = uploadImageUrl;
    public static String uploadAudioUrl = BASE + "/upload/audio";
    public static String uploadVideoUrl = BASE + "/upload/video";
    public static String uploadCoverUrl = BASE + "/upload/cover";

    // anchors
    public static String RECOMMEND_ANCHOR_LIST = BASE + "/anchor/recommend";
    public static String ANCHOR_LIST = BASE + "/anchor/hot";
    public static String anchorListUrl = BASE + "/anchor/new";
    public static String anchorPriceUrl = BASE + "/anchor/price";
    public static String profitInfoUrl = anchorPriceUrl;
    public static String anchorStateUrl = BASE + "/anchor/state";
    public static String submitCertificationUrl = BASE + "/anchor/certify";
    public static String chargeListUrl = BASE + "/anchor/charges";
    public static String modifyChargeUrl = BASE + "/anchor/charge/set";
    public static String freeCallListUrl = BASE + "/anchor/free";

    // greetings and horns
    public static String HELLO_WORDS = BASE + "/hello/words";
    public static String SAY_HI_USERS = BASE + "/hello/users";
    public static String SAY_HI = BASE + "/hello/send";
    public static String hornListUrl = BASE + "/horn/list";
    public static String HORN_LIST = hornListUrl;

    // messages, gifts and money
    public static String sendMessageUrl = BASE + "/msg/send";
    public static String giftListUrl = BASE + "/gift/list";
    public static String sendGiftUrl = BASE + "/gift/send";
    public static String receiveGiftsUrl = BASE + "/gift/received";
    public static String balanceUrl = BASE + "/money/balance";
    public static String BALANCE = balanceUrl;
    public static String profitUrl = BASE + "/money/profit";
    public static String withdrawUrl = BASE + "/money/withdraw";
    public static String SHOP_GOLD_LIST = BASE + "/money/gold-packs";
    public static String vipListUrl = BASE + "/money/vips";
    public static String vipInfoUrl = BASE + "/money/vip/{0}";
    public static String createOrderUrl = BASE + "/order/create";

    // calls
    public static String callUrl = BASE + "/call/invite";
    public static String answerCallUrl = BASE + "/call/answer";
    public static String cancelCallUrl = BASE + "/call/cancel";
    public static String cancelSessionUrl = cancelCallUrl;
    public static String cancelSearchUrl = BASE + "/call/free/cancel";
    public static String hangUpUrl = BASE + "/call/hangup";
    public static String callMessageUrl = BASE + "/call/pending";
}
