/*
 * Shows the settings menu. Most entries just open another screen, and the logout entry runs the
 * full sign-out. Logout first tells the server, using the stored user id and token. Whether that
 * call succeeds or fails, logoutLocally then clears push, session and saved credentials. After
 * that it opens the login-type screen, closes every other activity and signs out of the Tencent IM
 * SDK.
 */
package com.fenlatix.livechat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.views.TranslateButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMManager;

import app.base.AppManager;
import app.base.BaseActivity;
import app.base.BaseHttpWork;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.ToastUtils;

public class SettingActivity extends BaseActivity {

    public TopBar topBar;
    public TranslateButton logoutBtn;
    public RelativeLayout feedbackBtn;
    public RelativeLayout clearCacheBtn;
    public RelativeLayout aboutBtn;
    public RelativeLayout blacklistBtn;
    public RelativeLayout notifyBtn;
    public RelativeLayout notDisturbBtn;
    public RelativeLayout selfStartingBtn;


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initData() {
        topBar.setAttachActiviy(this);
    }

    @Override
    public void initWeight() {
        topBar = getView(R.id.topbar);
        // Only the ids named in the switch below act on a tap, although all eight rows are fetched
        // with the extra true.
        logoutBtn = getView(R.id.logout_btn,true);
        feedbackBtn =getView(R.id.feedback_btn,true);
        clearCacheBtn =getView(R.id.clear_btn,true);
        blacklistBtn = getView(R.id.blackList_btn,true);
        aboutBtn = getView(R.id.about_btn,true);
        selfStartingBtn = getView(R.id.self_starting_btn,true);
        notDisturbBtn = getView(R.id.not_disturb_btn,true);
        notifyBtn = getView(R.id.notify_btn,true);
    }

    @Override
    public void initWeightClick(View v) {
        switch (v.getId()){
            case R.id.logout_btn:

                // Logout is not done here directly: the request is sent first and the local
                // sign-out happens in its callbacks.
                doWork(new LogoutTask());

                break;

            case R.id.feedback_btn:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;

            case R.id.about_btn:

                startActivity(new Intent(this,AboutActivity.class));

                break;

            case R.id.blackList_btn:

                startActivity(new Intent(this,BlacklistActivity.class));

                break;
            case R.id.not_disturb_btn:

                startActivity(new Intent(this,NoDisturbActivity.class));

                break;

            case R.id.notify_btn:

                startActivity(new Intent(this,NotifySettingActivity.class));

                break;
        }
    }

    // local logout runs whether the server call succeeds or not
    public class LogoutTask extends BaseHttpWork {

        @Override
        public Request createRequest() throws Exception {
            // The user id and token are read when the request is built, before logoutLocally
            // clears them, so this call must come first.
            return OkGo.<String>post(ApiUrls.logoutUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token",AppPrefs.getInstance().getToken());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {

            logoutLocally();

        }

        @Override
        public void onError(Error error) throws Exception {
            logoutLocally();
        }
    }

    /**
     * Clears login state in a set order: the flag, the push alias, the app session, the saved
     * credentials and user, then the screens, and last the IM SDK.
     */
    private void logoutLocally(){
        AppConfig.loggedIn = false;
        JPushInterface.deleteAlias(SettingActivity.this, 0);
        getBaseApplication().clearSession();
        // Passing null for both credentials, together with the null user below, leaves no stored
        // login to restore on the next start.
        AppPrefs.getInstance().saveLoginCredentials(null,null);
        AppPrefs.getInstance().setUser(null);
        // The extra "logout" set to true tells LoginTypeActivity that it was opened by a sign-out.
        Intent intent = new Intent(this, LoginTypeActivity.class);
        intent.putExtra("logout",true);
        startActivity(intent);
        // Runs after the login screen is started, and that class is the one kept, so it stays
        // while every other activity, this one included, is finished.
        AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
        ToastUtils.showToast(this, R.string.logout_suc);

        //腾讯云登出
        TIMManager.getInstance().logout(null);

    }

}
