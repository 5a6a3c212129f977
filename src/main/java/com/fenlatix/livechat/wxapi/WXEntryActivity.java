/*
 * Turns a WeChat OAuth result into an app login. WeChat's auth result reaches onResp through
 * handleIntent, called from setRootView and onNewIntent. A successful code is exchanged for
 * tokens, which handleTokenResponse stores in AppPrefs before requestUserInfo fetches the profile.
 * RegisterCallback then posts the profile's unionid to the app's login endpoint; on success the
 * returned user is saved, and loginLiveSdk signs into the IM SDK and opens HomeActivity. Every
 * step relies on the static wxApi, which getApi or createWxApi must set before this activity
 * starts.
 */
package com.fenlatix.livechat.wxapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.WXAccessTokenInfo;
import com.fenlatix.livechat.bean.WXUserInfo;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.LoadingProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.base.BaseActivity;
import app.base.AppManager;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.model.WeChatRegisterEvent;
import app.util.LogUtil;
import app.util.TimeFormatUtil;
import app.image.ToastUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Shared by this activity, WXPayEntryActivity and the static sendAuthRequest. It stays null
     * until getApi or createWxApi runs, and both handleIntent calls here use it directly.
     */
    public static IWXAPI wxApi = null;

    public WXUserInfo userInfo;

    public final String tag = "WXEntryActivity";

    public LoadingProgress loadingBar;

    @Override
    public void initData() {
    }

    @Override
    public void initWeight() {
        loadingBar = getView(R.id.loading_bar2);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when an existing instance
        // receives another WeChat callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    /**
     * 微信授权登录的响应回调
     */

    @Override
    public void onResp(BaseResp resp) {
        // Any nonzero errCode ends the flow: the code is shown in the toast and the activity
        // closes.
        if (resp.errCode != 0) {
            ToastUtils.showToast(this, TimeFormatUtil.formatPlaceholders(getString(R.string.wechat_login_fail), resp.errCode));
            finish();
            return;
        }

        // The cast assumes every response reaching this point is an auth response. Its one-time
        // code is exchanged for tokens next.
        SendAuth.Resp response = (SendAuth.Resp) resp;
        String code = response.code;
        requestAccessToken(code);

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_wx_entry);
        // Runs during setup, so a response carried by the launching intent is processed as soon as
        // the layout is set.
        wxApi.handleIntent(getIntent(), this);
    }


    public static IWXAPI getApi() {
        // Created lazily with the application context and reused afterwards. createWxApi also
        // registers the app id.
        if (wxApi == null)
            wxApi = createWxApi(BaseApplication.getAppContext(), "YOUR_WX_APP_ID");
        return wxApi;
    }


    /**
     * 校验本地保存的token
     */
    private void checkSavedToken() {
        // Token state comes from AppPrefs. An access token equal to "none" counts as absent, and
        // then no request is made.
        WXAccessTokenInfo info = AppPrefs.getInstance().getWxAccessInfo();
        String accessToken = info.getAccess_token();
        String openId = info.getOpenid();
        if (!"none".equals(accessToken)) {
            checkAuthToken(accessToken, openId);
        }
    }

    /**
     * 校验token的有效性
     */
    private void checkAuthToken(final String accessToken, final String openId) {
        // Asks WeChat's auth-check endpoint whether the token and openid pair is still valid. A
        // valid answer goes straight to the profile request, otherwise the refresh path runs;
        // network errors are only logged.
        OkGo.<String>get("https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openId)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.logError(tag, response.message());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {

                        if (isValidResponse(response.body())) {
                            // token有效，可以获取用户信息
                            requestUserInfo(accessToken, openId);
                        } else
                            // 过期的话需要刷新
                            refreshAccessToken();

                    }
                });
    }

    private boolean isValidResponse(String body) {
        // Uses string checks rather than JSON parsing, and && binds tighter than ||. A body is
        // valid when it has errmsg together with "ok", or when it has neither errcode nor errmsg.
        // So a plain token body passes, and a body carrying errcode with a non-ok errmsg fails.
        return body.contains("errmsg") && body.contains("\"ok\"") || !body.contains("errcode") && !body.contains("errmsg");
    }

    /**
     * 刷新token
     */
    private void refreshAccessToken() {
        String refreshToken = AppPrefs.getInstance().getWxAccessInfo().getRefresh_token();
        // Without a stored refresh token, the refresh is skipped and nothing further happens.
        if (TextUtils.isEmpty(refreshToken))
            return;
        OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=" + refreshToken)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.logError(tag, response.message());
                        // A failed refresh falls back to a new auth request, which sends the user
                        // through WeChat again.
                        sendAuthRequest();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // 需要检测token是否有效
                        String body = response.body();
                        handleTokenResponse(body);
                    }
                });
    }

    private void handleTokenResponse(String body) {
        // Shared by the code exchange and the refresh. A valid body replaces the stored token info
        // before the profile is requested with it; an invalid body toasts and closes the activity.
        if (isValidResponse(body)) {
            WXAccessTokenInfo accessTokenInfo = WXAccessTokenInfo.parseFromJson(body);
            AppPrefs.getInstance().setWxAccessInfo(accessTokenInfo);
            requestUserInfo(accessTokenInfo.getAccess_token(), accessTokenInfo.getOpenid());
        } else {
            // 获取授权信息失败
            ToastUtils.showToast(this, R.string.get_secret_code_fail);
            finish();
        }
    }

    /**
     * 获取微信用户信息
     */
    private void requestUserInfo(String accessToken, String openId) {
        OkGo.<String>get("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // userInfo has to be set before doWork, because RegisterCallback reads its
                        // unionid and nickname.
                        userInfo = WXUserInfo.parseFromJson(response.body());
                        LogUtil.logError(tag, "用户信息获取结果：" + response.body());

                        // 开始尝试微信登录
                        doWork(new RegisterCallback());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // 获取用户信息失败
                        ToastUtils.showToast(WXEntryActivity.this, TimeFormatUtil.formatPlaceholders(getString(R.string.get_wechat_userinfo_fail),response.message()));
                        finish();

                    }
                });

    }

    /**
     * Logs in to the app's backend using the WeChat unionid as the account value with type 2.
     * createRequest builds the POST, and onResponse and onError2 handle its outcome.
     */
    public class RegisterCallback extends BaseHttpWork {
        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            // Error code -1 is answered by asking the user to finish registration: the unionid and
            // nickname are posted as a WeChatRegisterEvent, and the activity closes. Any other
            // error only shows its message and leaves the activity open.
            if (error.getCode() == -1) {
                ToastUtils.showToast(WXEntryActivity.this, R.string.please_complete_register);
                EventBus.post(new WeChatRegisterEvent(userInfo.getUnionid(), userInfo.getNickname()));
                WXEntryActivity.this.finish();
            } else
                ToastUtils.showToast(WXEntryActivity.this, error.getMessage());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError(tag, response.getData());
            // The user is stored first because loginLiveSdk reads its IM id and signature back
            // from AppPrefs.
            AppPrefs.getInstance().setUser(response.getData());
            loginLiveSdk();
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<String>post(ApiUrls.loginUrl)
                    .params("accountValue", userInfo.getUnionid())
                    .params("type", 2);
        }
    }

    /**
     * 请求AccessToken
     */
    private void requestAccessToken(String code) {
        // Exchanges the one-time code from onResp for access and refresh tokens. Success continues
        // in handleTokenResponse; a network error toasts and closes the activity.
        OkGo.<String>get("https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + "YOUR_WX_APP_ID" +
                "&secret=" + "YOUR_WX_APP_SECRET" +
                "&code=" + code +
                "&grant_type=authorization_code")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        handleTokenResponse(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // 获取AccessToken失败
                        ToastUtils.showToast(WXEntryActivity.this, TimeFormatUtil.formatPlaceholders(getString(R.string.get_secret_code_fail_by), response.message()));
                        finish();
                    }
                });
    }



    /**
     * 创建IWXAPI实例
     */
    public static IWXAPI createWxApi(Context context, String WX_APP_ID) {
        // Overwrites the static wxApi on every call and registers the app id with WeChat; getApi
        // relies on this assignment.
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
        wxApi.registerApp(WX_APP_ID);
        return wxApi;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are only logged, and nothing else is done with them.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                LogUtil.logError(tag, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                LogUtil.logError(tag, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }

    public static void sendAuthRequest() {
        // wxApi must already exist here. If WeChat is not installed, a toast is shown and no
        // request is sent.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.not_install_wechat);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The snsapi_userinfo scope asks for profile access, which the later requestUserInfo call
        // needs. state is sent along with the request.
        req.state = "app_wechat";
        wxApi.sendReq(req);
    }

    /**
     * 登录一体化的imsdk
     */
    public void loginLiveSdk(){
        // Signs into the IM SDK with the id and signature saved by RegisterCallback.onResponse. On
        // failure it only toasts, and the activity stays open.
        TIMManager.getInstance().login(AppPrefs.getInstance().getUser().getImId(), AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.logError(tag, "Ilive login fail," + i + " " + s);
                ToastUtils.showToast(R.string.init_live_sdk_fail);
            }

            @Override
            public void onSuccess() {
                LogUtil.logError(tag, "Ilive login suc");
                ToastUtils.showToast(WXEntryActivity.this, R.string.login_suc);
                Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                startActivity(intent);
                ((BaseApplication) getApplication()).onUserChanged();
                // After the application is told about the new user, every activity except
                // HomeActivity is closed, including this one.
                AppManager.getInstance().finishExceptClass(HomeActivity.class);
            }
        });

    }

}
