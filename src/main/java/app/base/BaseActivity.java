/*
 * Base screen class that fixes the order of the setup hooks, tracks each created screen in
 * AppManager and keeps the login state alive when the app returns from the background. onStop
 * clears AppConfig.foreground once no process of this package is in the foreground. The next
 * onResume sees that flag and runs OnlineCheckWork; when the server reports the user offline,
 * control passes to baseAutoLogin, then AutoLoginWork, then the IM SDK login. Work passed to
 * doWork reports back through mHandler, whose messages hide the loading bar. A failed re-login
 * clears pending chat and call data and returns to LoginTypeActivity with every other tracked
 * screen finished.
 */
package app.base;

import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.activity.ChatActivity;
import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.bean.common.Error;
import com.fenlatix.livechat.views.LoadingBar;
import com.fenlatix.livechat.views.LoadingProgress;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import java.util.List;

import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.util.LogUtil;
import app.image.LiveCallHelper;
import app.image.ToastUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{

    public final String TAG = "BaseActivity";

    public int toolBarColor = R.color.topbar_bg;

    public LoadingBar loadingBar;

    public LoadingProgress baseLoadingBar;

    /**
     * MainThread Handler
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        // BaseHttpWork sends message 1 on success and 2 on failure; both only hide the loading
        // bar, while the work's own callbacks handle the result.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    //work success
                    switchLoadingBar(false);
                    break;
                }
                case 2: {
                    //work fail
                    switchLoadingBar(false);
                    break;
                }
            }
        }
    };

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Hooks left empty for subclasses; onCreate calls them in the order init, setRootView,
     * initWeight, initData, initComplete.
     */
    public void setRootView() {}

    public BaseApplication getBaseApplication(){
        return (BaseApplication) getApplicationContext();
    }

    public void initWeight() {}

    public void initData() {}

    public void initWeightClick(View view) {}

    public void initComplete(){}

    public void init(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // init runs before the initialized check, so it also runs for a screen that is about to be
        // finished and redirected.
        init();

        // When AppConfig.initialized is false, the screen opens HomeActivity and finishes before
        // setRootView, so it is never added to AppManager and none of the later hooks run.
        if (!AppConfig.initialized) {
            LogUtil.logError(TAG, "应用已在后台被杀，重新启动" );
            startActivity(new Intent(getApplicationContext(),HomeActivity.class));
            finish();
            return;
        }

        setRootView();

        // setRootView must set the content view first; if the layout has no base_loading_bar,
        // baseLoadingBar stays null and switchLoadingBar does nothing.
        baseLoadingBar = getView(R.id.base_loading_bar);

        initWeight();

        initData();

        AppManager.getInstance().addActivity(this);

        initComplete();

    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        if (null != loadingBar){
            loadingBar.dismiss();
        }
        // Drops this screen from AppManager so its finish methods no longer reach it.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // foreground is false only after onStop saw the app leave the foreground, so the online
        // check runs once per return to the foreground rather than on every resume.
        if (!AppConfig.foreground) {
            LogUtil.logError(TAG, "app Back to the front desk");
            AppConfig.foreground = true;
            if (AppConfig.loggedIn){
                doWork(new OnlineCheckWork(),false);
            }
        }
        if (AppConfig.loggedIn){
            // The pending user is cleared before startActivity so a later onResume does not open
            // the same chat again.
            if (null != AppConfig.pendingChatUser){
                Intent t = new Intent(this, ChatActivity.class);
                t.putExtra("user",AppConfig.pendingChatUser);
                AppConfig.pendingChatUser = null;
                startActivity(t);
            }
            if (null != AppConfig.pendingCallJson){
                LiveCallHelper.getInstance().startCallActivityWithJson(this,AppConfig.pendingCallJson);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isAppOnForeground()) {
            LogUtil.logError(TAG, "app Into the background");
            AppConfig.foreground = false;
        }
    }

    /**
     * Reads the system's running process list: the result is true only when a process named like
     * this package has IMPORTANCE_FOREGROUND, and a null list counts as background.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public void baseAutoLogin() {
        // Logs out of the IM SDK without waiting for a callback; the server re-login then starts
        // with the loading bar shown.
        TIMManager.getInstance().logout(null);

        doWork(new AutoLoginWork(),true);

    }
    /**
     * 无Ui 自动登录
     */
    public class AutoLoginWork extends BaseHttpWork{

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.autoLoginUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            // The server's data becomes the stored user, and the IM login then reads imId and
            // userSig from that user.
            AppPrefs.getInstance().setUser(response.getData());
            baseLoginILiveSDK();
        }

        @Override
        public void onError2(Error error) throws Exception {
            // Drops pending chat and call data, opens LoginTypeActivity with logout set and
            // finishes every tracked screen of another class; the new login screen is not in the
            // stack yet, because it adds itself only in its own onCreate.
            AppConfig.pendingChatUser = null;
            AppConfig.pendingCallJson = null;

            Intent t = new Intent(BaseActivity.this, LoginTypeActivity.class);
            t.putExtra("logout",true);
            startActivity(t);
            AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
        }
    }

    public void baseLoginILiveSDK() {
        switchLoadingBar(true);
        // Logs into the IM SDK with the stored user's imId and userSig; both callbacks hide the
        // loading bar shown just before.
        TIMManager.getInstance().login(AppPrefs.getInstance().getUser().getImId()
                , AppPrefs.getInstance().getUser().getUserSig(), new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

                AppConfig.pendingChatUser = null;
                AppConfig.pendingCallJson = null;

                switchLoadingBar(false);

                ToastUtils.show(R.string.init_live_sdk_fail);
                LogUtil.logError(TAG,"Ilive login fail," + i + " " + s);

                Intent t = new Intent(BaseActivity.this, LoginTypeActivity.class);
                t.putExtra("logout",true);
                startActivity(t);
                AppManager.getInstance().finishExceptClass(LoginTypeActivity.class);
            }

            @Override
            public void onSuccess() {
                LogUtil.logError(TAG,"Ilive login suc");
                switchLoadingBar(false);
                checkLastVideo();
            }
        });
    }

    public void checkLastVideo(){
        // Only HomeActivity fetches call messages; on any other screen this does nothing.
        if (this instanceof HomeActivity) {

            ((HomeActivity) this).fetchCallMessage();

        }
    }

    public class OnlineCheckWork extends BaseHttpWork{

        @Override
        public Request createRequest() throws Exception {
            return OkGo.post(ApiUrls.onlineCheckUrl)
                    .params("token",AppPrefs.getInstance().getToken())
                    .params("userId",AppPrefs.getInstance().getUser().getUserId());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            LogUtil.logError("在线状态："+ Boolean.parseBoolean(response.getData()));
            // Boolean.parseBoolean is true only for the text true in any letter case, so data of
            // false, null or anything else counts as offline and starts baseAutoLogin, while true
            // goes to checkLastVideo.
            if (!Boolean.parseBoolean(response.getData())) {
                baseAutoLogin();

            }else {
                checkLastVideo();
            }

        }

        @Override
        public void onError2(Error error) throws Exception {
            ToastUtils.show(error.getMessage());
        }
    }


    public void switchLoadingBar(boolean show) {
        if (baseLoadingBar != null) {
            if (show) {
                baseLoadingBar.showRequestWithDefaultTimeout();
            } else {
                baseLoadingBar.hide();
            }
        }
    }

    public void doWork(BaseWork work) {
        doWork(work, true);
    }

    public void doWork(BaseWork work, boolean showLoadingBar) {
        // Passing false hides the bar rather than leaving it as it is.
        switchLoadingBar(showLoadingBar);
        if (work != null) {
            // HTTP work goes through start, which reports back to mHandler; other work starts
            // with the application context.
            if (work instanceof BaseHttpWork) {
                work.start(getHandler());
            } else {
                work.start(getApplicationContext(), getHandler());
            }
        }
    }

    public View inflaterView(int layoutId){
        // Inflates with no parent, so the new view is detached and its root layout params are not
        // applied.
        return LayoutInflater.from(this).inflate(layoutId,null);

    }

    public <E extends View> E inflaterView(int layoutId,int childId) {

        try {

            // The cast to E is unchecked, so a wrong type shows up as a ClassCastException where
            // the caller assigns the result.
            return (E) inflaterView(layoutId).findViewById(childId);

        } catch (ClassCastException e) {

            throw e;

        }
    }

    public <E extends View> E getView(int id) {

        try {
            return (E) findViewById(id);
        } catch (Exception e) {

            throw e;
        }
    }

    public <E extends View> E getView(int id, boolean isClick) {

        try {
            if (isClick) {
                // Registers this activity as the listener, so clicks reach onClick and then
                // initWeightClick; an id missing from the layout throws NullPointerException here.
                findViewById(id).setOnClickListener(BaseActivity.this);
            }

            return getView(id);
        } catch (Exception e) {

            throw e;
        }
    }

    public <E extends View> E getView(View view, int id,boolean isClick) {

        try {
            if (isClick) {
                view.findViewById(id).setOnClickListener(BaseActivity.this);
            }

            return getView(view,id);
        } catch (Exception e) {
            throw e;
        }
    }

    public <E extends View> E getView(View view, int id) {

        try {
            return (E) view.findViewById(id);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void onClick(View v) {
        // Every click on a view bound through getView ends up in the subclass's initWeightClick.
        initWeightClick(v);
    }

}
