/*
 * Handles the final sign-up step, where the user picks a gender and the account is then
 * registered, signed in to the chat service, and sent to the home screen. A gender button tap
 * reads the sign-up details passed in the Intent and starts RegisterCallback. On success it stores
 * the returned user and chains UserInfoCallback, which replaces that stored user with full profile
 * data and then calls loginIm. loginIm reads the IM id and signature from the stored user, so each
 * step depends on the one before it having written AppPrefs.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.base.AppManager;
import app.config.ApiUrls;
import app.config.AppPrefs;
import app.config.EnumTypes;
import app.crypto.PasswordEncoder;
import app.image.ToastUtils;
import app.util.LogUtil;

public class SexActivity extends BaseActivity {

    public final String tag = "SexActivity";

    public TopBar topBar;
    public TranslateButton boyBtn;
    public TranslateButton girlBtn;

    /**
     * Read from the "register_type" extra in initData; it decides which Intent extras are read and
     * which request parameters are sent.
     */
    public EnumTypes.LoginType registerType;
    public String smsCode = "";
    public int sex = 1;
    public String nick = "";
    public String pendingValue = "";
    public String account = "";
    public String password = "";
    public String reserved = "";
    public String inviteCode = "";

    @Override
    public void initData() {
        // topBar must already have been bound by initWeight, or this call fails.
        topBar.setAttachActiviy(this);
        registerType = (EnumTypes.LoginType) getIntent().getSerializableExtra("register_type");
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        boyBtn = getView(R.id.boy_btn, true);
        girlBtn = getView(R.id.girl_btn, true);
    }

    @Override
    public void initWeightClick(View view) {
        // Extras are read on each tap. A type that is neither PHONE nor WECHAT reads nothing, so
        // account and nick keep their previous values, which start as empty strings.
        if (registerType == EnumTypes.LoginType.PHONE) {
            account = getIntent().getStringExtra("phone");
            password = getIntent().getStringExtra("passwd");
            smsCode = getIntent().getStringExtra("code");
        } else if (registerType == EnumTypes.LoginType.WECHAT) {
            // For WeChat sign-up the "nick" extra is used as both the account value and the
            // nickname.
            account = nick = getIntent().getStringExtra("nick");
        }
        // 1 = boy, 2 = girl
        sex = 1;
        // Any other view id keeps the default of 1, so an unknown tap still registers as a boy.
        switch (view.getId()) {
            case R.id.boy_btn:
                sex = 1;
                break;
            case R.id.girl_btn:
                sex = 2;
                break;
            default:
                break;
        }
        // This may be null when the caller put no "invite_code" extra; it is still sent as a
        // parameter.
        inviteCode = getIntent().getStringExtra("invite_code");
        doWork(new RegisterCallback());
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_sex);
    }


    public class RegisterCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            Request request = OkGo.<ApiResponse>post(ApiUrls.registerUrl);
            // The "type" parameter is 3 for phone, 2 for WeChat and 1 for any other login type.
            // Only the phone branch sends a password (encoded before sending) and the SMS code,
            // and only the WeChat branch sends the union id read from the stored WeChat access
            // info.
            if (registerType == EnumTypes.LoginType.PHONE) {

                request.params("accountValue", account)
                        .params("passwd", PasswordEncoder.encode(password))
                        .params("type", 3)
                        .params("code", smsCode);
            } else if (registerType == EnumTypes.LoginType.WECHAT) {
                request.params("accountValue", account)
                        .params("type", 2)
                        .params("nick", nick)
                        .params("unionId", AppPrefs.getInstance().getWxAccessInfo().getUnionid());
            } else {
                request.params("accountValue", account)
                        .params("type", 1)
                        .params("nick", nick);
            }
            // Sex and invite code are added for every register type.
            request.params("sex", sex);
            request.params("inviteCode", inviteCode);
            return request;
        }

        @Override
        public void onResponse(ApiResponse t) throws Exception {
            ToastUtils.showToast(getApplicationContext(), R.string.register_suc);
            // The user must be stored before UserInfoCallback runs, because its request reads the
            // user id from AppPrefs.
            AppPrefs.getInstance().setUser(t.getData());
            doWork(new UserInfoCallback());
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(getApplicationContext(), error.getMessage());
        }
    }

    public class UserInfoCallback extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            return OkGo.<ApiResponse>post(ApiUrls.userInfoUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // Overwrites the user saved at registration with the fuller profile, which loginIm
            // then reads for the IM id and signature.
            AppPrefs.getInstance().setUser(response.getData());
            loginIm();
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            ToastUtils.showToast(error.getMessage());
        }
    }


    public void loginIm() {
        TIMManager.getInstance().login(AppPrefs.getInstance().getUser().getImId(), AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int i, final String s) {
                LogUtil.logError(tag, "Ilive login fail," + i + " " + s);
                ToastUtils.showToast(R.string.init_live_sdk_fail);
                // On failure the user goes back to the login-type screen, and every other activity
                // is finished, so the sign-up pages can't be returned to.
                Intent intent = new Intent(SexActivity.this, LoginTypeActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
            }

            @Override
            public void onSuccess() {
                LogUtil.logError(tag, "Ilive login suc");
                ToastUtils.showToast(SexActivity.this, R.string.login_suc);
                Intent intent = new Intent(SexActivity.this, HomeActivity.class);
                startActivity(intent);
                ((BaseApplication) getApplication()).onUserChanged();
                AppManager.getInstance().finishExceptClass(HomeActivity.class);
            }
        });
    }
}
