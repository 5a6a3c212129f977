/*
 * Entry screen that offers phone, WeChat and QQ login, and logs in automatically when a token is
 * stored. init finishes the screen at once when this launch sits on top of an existing task.
 * initWeight fetches the app config and registers for events. initData either auto-logs in or asks
 * for permissions, and shows the protocol dialog until it is accepted. QQ login runs as a chain
 * from QQLoginListener to QQUserInfoListener to RegisterCallback, and WeChat registration arrives
 * as a WeChatRegisterEvent. Every successful login ends in loginIm, which opens HomeActivity.
 */
package com.fenlatix.livechat.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.Config;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.LoadingProgress;
import com.fenlatix.livechat.views.TranslateButton;
import com.fenlatix.livechat.views.dialog.ProtocolDialog;
import com.fenlatix.livechat.wxapi.WXEntryActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.tencent.connect.UserInfo;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.EnumTypes;
import app.config.AppPrefs;
import app.config.ExitHelper;
import app.model.WeChatRegisterEvent;
import app.util.JsonUtil;
import app.util.LogUtil;
import app.util.StringUtils;
import app.crypto.PasswordEncoder;
import app.image.DensityUtil;
import app.image.ToastUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class LoginTypeActivity extends BaseActivity {

    public final String TAG = "LoginTypeActivity";

    public TranslateButton phoneButton;//手机登陆按钮
    public TranslateButton wechatButton;//微信登陆按钮
    public TranslateButton qqButton;//qq登陆按钮

    public TextView termsText;//服务协议
    public ImageView iconView;//app图标

    public LoadingProgress loadingBar;//加载条

    /**
     * Created only when the stored protocol flag is false.
     */
    public ProtocolDialog protocolDialog;//协议说明对话框

    @Override
    public void init() {
        toolBarColor = R.color.activity_bg;
        boolean backToMainTask = false;
        // The static flag is false only on the first creation in this process, which counts as a
        // fresh start and clears the logged-in state.
        if (!AppConfig.initialized) {
            AppConfig.initialized = true;
            AppConfig.loggedIn = false;
        } else if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0 && isTaskRoot()) {
            AppConfig.loggedIn = false;
        } else {
            backToMainTask = true;
        }
        if (backToMainTask) {
            LogUtil.logError(TAG, "if install app and start by click start button when install complete , app will start by launcher when back from desktop");
            // After finish, the rest of setup still runs in this call, but the screen closes and
            // the user is returned to the task already running.
            finish();
        }

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_login_type);
    }

    @Override
    public void initData() {
        // A non-empty stored token skips the permission request entirely and runs auto-login
        // instead.
        if (StringUtils.isNotEmpty(AppPrefs.getInstance().getToken())) {//如果已经登录过 自动登录
            doWork(new LoginTypeActivity.AutoLoginCallback());
        } else {
            XXPermissions.with(this).permission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> grantedPermissions, boolean all) {
                    LogUtil.onPermissionsResult(getApplicationContext(), grantedPermissions);
                }

                @Override
                public void noPermission(List<String> deniedPermissions, boolean never) {
                    ToastUtils.showToast(LoginTypeActivity.this, R.string.prompt_reject_permission);
                }
            });
        }
        // Shown on either path whenever acceptance has not been recorded, including during
        // auto-login.
        if (!AppPrefs.getInstance().getAcceptProtocol()) {//是否阅读过协议
            protocolDialog = new ProtocolDialog(this);
            protocolDialog.show();
        }

    }

    @Override
    public void initWeight() {
        // The config response only writes to AppPrefs, so starting it before the views are looked
        // up is harmless.
        doWork(new ConfigCallback());
        // Required for onEvent to receive WeChat events; paired with the unregister call in
        // onDestroy.
        EventBus.register(this);

        phoneButton = getView(R.id.phone_btn, true);
        wechatButton = getView(R.id.wechat_btn, true);
        qqButton = getView(R.id.qq_btn, true);
        termsText = getView(R.id.terms_txt, true);
        getView(R.id.policy_txt, true);
        iconView = getView(R.id.icon, true);
        loadingBar = getView(R.id.loading_bar2);


        // Screen size is written to AppConfig statics here, on the entry screen, for later screens
        // to read.
        AppConfig.screenWidth = DensityUtil.getScreenWidth(this);
        AppConfig.screenHeight = DensityUtil.getScreenHeight(this);
    }

    @Override
    public void initWeightClick(View view) {
        switch (view.getId()) {
            case R.id.icon://点击10次显示标识
                // The tag counts taps. The first tap sets 1, and reaching 10 shows the toast and
                // resets the count to 1, so later toasts come every 9 taps.
                if (iconView.getTag() == null) {
                    iconView.setTag(1);
                } else {
                    iconView.setTag((int) iconView.getTag() + 1);
                }
                if ((int) iconView.getTag() >= 10) {
                    ToastUtils.showToast("xiaomi_1");
                    iconView.setTag(1);
                }
                break;
            case R.id.phone_btn://手机登录
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.wechat_btn://微信登录
                WXEntryActivity.sendAuthRequest();
                break;
            case R.id.qq_btn://qq登录
                // The result returns through onActivityResult, which hands it to qqLoginListener.
                BaseApplication.tencent.login(this, "all", qqLoginListener);
                break;
            case R.id.terms_txt://用户协议
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://static.site.example/page/user_agreement.html");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
                break;
            case R.id.policy_txt://隐私政策
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", "http://static.site.example/page/privacy_policy.html");
                intent1.putExtra("title", "隐私权政策");
                startActivity(intent1);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        ExitHelper.handleBackPress(this, true);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps events from reaching an activity that is being
        // destroyed.
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(WeChatRegisterEvent event) {
        Intent intent = new Intent(this, SexActivity.class);
        intent.putExtra("register_type", EnumTypes.LoginType.WECHAT);
        intent.putExtra("wx_unionid", event.unionid);
        intent.putExtra("nick", event.nickname);
        startActivity(intent);
    }

    /**
     * 使用token自动登录
     */
    public class AutoLoginCallback extends BaseHttpWork {

        public AutoLoginCallback() {
        }

        @Override
        public void onError2(Error e) throws Exception {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            // Stores the refreshed user first, because loginIm reads the IM id and signature from
            // it.
            AppPrefs.getInstance().setUser(resp.getData());
            loginIm();
        }

        @Override
        public Request createRequest() throws Exception {

            PostRequest request = OkGo.<String>post(ApiUrls.autoLoginUrl);
            // Reads the user id from the stored user, so a saved token is assumed to come with a
            // saved user.
            request.params("userId", AppPrefs.getInstance().getUser().getUserId());
            request.params("token", AppPrefs.getInstance().getToken());
            return request;
        }
    }

    /**
     * 获得app配置
     */
    public class ConfigCallback extends BaseHttpWork {

        public ConfigCallback() {
        }


        @Override
        public void onError2(Error e) throws Exception {
            // Unlike the other callbacks, this one runs the base error handling before showing its
            // toast.
            super.onError2(e);

            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            LogUtil.logError("配置:" + resp.toJsonString());
            // Only stores the parsed config; no view on this screen reads it.
            AppPrefs.getInstance().setConfig(Config.parseFromJson(resp.getData()));
        }

        @Override
        public Request createRequest() throws Exception {
            return OkGo.get(ApiUrls.configUrl);
        }

    }

    /*
        qq登录获得value
     */
    public QQLoginListener qqLoginListener = new QQLoginListener();

    public class QQLoginListener implements IUiListener {
        @Override
        public void onComplete(Object object) {
            // The SDK result is turned into JSON and its fields are read under "nameValuePairs".
            // If any of the three keys is missing, get returns null and the next call throws.
            JsonObject json = JsonUtil.parseObject(JsonUtil.toJson(object));
            String openid = json.get("nameValuePairs").getAsJsonObject().get("openid").getAsString();
            String accessToken = json.get("nameValuePairs").getAsJsonObject().get("access_token").getAsString();
            String expires = json.get("nameValuePairs").getAsJsonObject().get("expires_in").getAsString();
            // The token and openid are set on the shared instance first, so getQQToken below
            // carries them into the UserInfo request.
            BaseApplication.tencent.setAccessToken(accessToken, expires);
            BaseApplication.tencent.setOpenId(openid);
            // Saved so QQUserInfoListener can read it back when it builds RegisterCallback.
            AppPrefs.getInstance().setQqOpenid(openid);
            //获得qq用户详细信息
            UserInfo userInfo = new UserInfo(LoginTypeActivity.this.getBaseContext(), BaseApplication.tencent.getQQToken());
            userInfo.getUserInfo(userInfoListener);
        }

        @Override
        public void onCancel() {
            LogUtil.logError("取消");

        }

        @Override
        public void onError(UiError e) {
            LogUtil.logError("失败");
        }
    }

    /*
        获得qq个人信息
     */
    public QQUserInfoListener userInfoListener = new QQUserInfoListener();

    public class QQUserInfoListener implements IUiListener {

        @Override
        public void onComplete(Object object) {
            LogUtil.logError("获取qq用户信息成功:" + JsonUtil.toJson(object));
            JsonObject userJson = JsonUtil.parseObject(JsonUtil.toJson(object));
            String nick = userJson.get("nameValuePairs").getAsJsonObject().get("nickname").getAsString();
            String face = userJson.get("nameValuePairs").getAsJsonObject().get("figureurl_qq_2").getAsString();
            // A gender equal to the literal "男" maps to 1; any other value, including an empty
            // one, maps to 2.
            int sex = userJson.get("nameValuePairs").getAsJsonObject().get("gender").getAsString().equals("男") ? 1 : 2;

            doWork(new LoginTypeActivity.RegisterCallback(AppPrefs.getInstance().getQqOpenid(), face, nick, sex));
        }

        @Override
        public void onError(UiError e) {
            LogUtil.logError("失败");
        }

        @Override
        public void onCancel() {
            LogUtil.logError("取消");
        }
    }

    public class RegisterCallback extends BaseHttpWork {
        /**
         * The openid is stored plain here and encoded only in createRequest.
         */
        public String openId;//qq返回的openid
        public String faceUrl;//qq返回的头像链接
        public String nick;//qq返回的昵称
        public int sex;

        public RegisterCallback(String openId, String faceUrl, String nick, int sex) {
            this.openId = openId;
            this.faceUrl = faceUrl;
            this.nick = nick;
            this.sex = sex;
        }

        @Override
        public void onError2(Error e) throws Exception {
            ToastUtils.showToast(e.getMessage());
        }

        @Override
        public void onResponse(ApiResponse resp) throws Exception {
            LogUtil.logError(TAG, "login response received");
            AppPrefs.getInstance().setUser(resp.getData());
            // Saves the openid again once the server accepts the login.
            AppPrefs.getInstance().setQqOpenid(openId);
            loginIm();
        }

        @Override
        public Request createRequest() throws Exception {
            PostRequest request = OkGo.<String>post(ApiUrls.loginUrl);
            // The openid goes through PasswordEncoder and is sent as the account value. Type 1
            // marks this QQ login, against type 3 for the password login.
            request.params("accountValue", PasswordEncoder.encode(openId));
            request.params("face", faceUrl);
            request.params("nick", nick);
            request.params("type", 1);
            request.params("sex", sex);
            return request;
        }
    }

    /*
        登录IM
     */
    public void loginIm() {
        // The loading bar is hidden only on error; on success, Home opens and this screen is
        // finished instead.
        loadingBar.setVisibility(View.VISIBLE);
        TIMManager.getInstance().login( AppPrefs.getInstance().getUser().getImId(), AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                loadingBar.setVisibility(View.GONE);
                ToastUtils.showToast(R.string.init_live_sdk_fail);
                LogUtil.logError(TAG, "Ilive login fail," + i + " " + s);
            }

            @Override
            public void onSuccess() {
                LogUtil.logError(TAG, "Ilive login suc");
                ToastUtils.showToast(LoginTypeActivity.this, R.string.login_suc);
                Intent intent = new Intent(LoginTypeActivity.this, HomeActivity.class);
                startActivity(intent);
                ((BaseApplication) LoginTypeActivity.this.getApplication()).onUserChanged();
                // Finishes every activity except Home, this entry screen included.
                AppManager.getInstance().finishExceptClass(HomeActivity.class);
            }
        });
    }

    //qq登录结果反馈
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the SDK match the result to the QQ login started in initWeightClick and report it
        // to qqLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
