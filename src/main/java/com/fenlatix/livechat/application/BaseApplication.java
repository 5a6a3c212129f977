/*
 * Sets up process-wide services in onCreate: it fills a shared ApiRequest with client and device
 * fields, configures the OkGo HTTP client, and starts the Tencent IM UI kit, WeChat, QQ and JPush.
 * It also registers a network-change receiver and writes storage paths and screen sizes into
 * AppConfig. appContext and commonRequest are static, so other code reads them through the static
 * getters once onCreate has run. A Handler drives a heartbeat: heartbeatTask queues a heartbeat
 * message and reposts itself every 15 seconds, and handleMessage turns that message into a GET
 * carrying the stored user id and token. onLogin starts this loop, and onLogout and clearSession
 * stop it and log the user out of IM.
 */
package com.fenlatix.livechat.application;

import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.base.BaseHttpWork;
import app.base.EventBus;
import app.config.ApiUrls;
import app.config.AppConfig;
import app.config.AppPrefs;
import app.image.DensityUtil;
import app.image.NavBarUtil;
import app.model.NetworkStateEvent;
import app.system.ChatEventListener;
import app.system.NetworkChangeReceiver;
import app.util.AppInfo;
import app.util.DeviceUtil;
import app.util.LogUtil;

import cn.jpush.android.api.JPushInterface;

import com.fenlatix.livechat.R;
import com.fenlatix.livechat.bean.common.ApiRequest;
import com.fenlatix.livechat.bean.common.ApiResponse;
import com.fenlatix.livechat.views.TopBar;
import com.fenlatix.livechat.wxapi.WXEntryActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.tauth.Tencent;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class BaseApplication extends MultiDexApplication {
    // Tencent IM SDK app id
    private static final int IM_SDK_APP_ID = 0;
    /**
     * Application context captured at the start of onCreate; it is null until then, so static
     * callers must not read it earlier.
     */
    public static Context appContext;
    /**
     * Shared request template built by initCommonRequest; getCommonRequest and getAppInfo both
     * return this same object, so a change made through one is seen through the other.
     */
    public static ApiRequest commonRequest;
    /**
     * QQ SDK instance created in initTencent during onCreate.
     */
    public static Tencent tencent;
    public final String logTag="BaseApplication";

    public static ApiRequest getCommonRequest() {
        return commonRequest;
    }
    public static Context getAppContext(){
        return appContext;
    }
    /** Client fields (os, version, channel) sent with every request. */
    public static ApiRequest getAppInfo(){
        return commonRequest;
    }

    /**
     * Must run after appContext is set, because the version code is read through appContext.
     */
    private void initCommonRequest(){
        commonRequest = new ApiRequest();
        commonRequest.setOs(1);
        commonRequest.setVersion(AppInfo.getInstance().getVersionCode(appContext));
        commonRequest.setChannel("xiaomi");
        commonRequest.setPackId(1);
        commonRequest.setDeviceName(DeviceUtil.getDeviceModel());
        commonRequest.setDeviceId(DeviceUtil.getDeviceId(this));
    }
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }
    private void initTencent(){
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }
    private void initGlobals(){
        // Every directory derives from the internal files directory; crashLogDir keeps a trailing
        // slash while pictures and video do not, e.g. ".../files/crash/" against
        // ".../files/pictures".
        AppConfig.filesDir=getFilesDir().getAbsolutePath();
        AppConfig.picturesDir=AppConfig.filesDir+"/pictures";
        AppConfig.videoDir=AppConfig.filesDir+"/video";
        AppConfig.crashLogDir=AppConfig.filesDir+"/crash/";
        AppConfig.screenWidth= DensityUtil.getScreenWidth(this);
        AppConfig.screenHeight=DensityUtil.getScreenHeight(this);
        AppConfig.statusBarHeight=TopBar.getStatusBarHeight(this);
        AppConfig.navBarHeight= NavBarUtil.getNavBarHeight(this);
    }
    private void initIm(){
        TUIKitConfigs configs=TUIKit.getConfigs();
        // The same app id goes into the SDK config and into TUIKit.init; the config object is
        // filled before init so the kit starts with these settings.
        configs.setSdkConfig(new TIMSdkConfig(IM_SDK_APP_ID));
        configs.setCustomFaceConfig(new CustomFaceConfig());
        configs.setGeneralConfig(new GeneralConfig());
        TUIKit.init(this, IM_SDK_APP_ID, configs);
        TUIKit.setIMEventListener(new ChatEventListener());
    }
    private void initWeChat(){
        WXEntryActivity.createWxApi(this,"YOUR_WECHAT_APP_ID");
    }
    public void initHttp(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // BODY level prints full request and response bodies, including query params and the
        // token, so only a debuggable build logs them.
        loggingInterceptor.setPrintLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        // Read, write and connect timeouts are each 100000 ms, that is 100 seconds.
        builder.readTimeout(100000,TimeUnit.MILLISECONDS);
        builder.writeTimeout(100000,TimeUnit.MILLISECONDS);
        builder.connectTimeout(100000, TimeUnit.MILLISECONDS);
        // A retry count of 0 means a failed request is reported once, with no automatic retry.
        OkGo.getInstance()
                .init(this)
                .setOkHttpClient(builder.build())
                .setRetryCount(0);
    }
    /**
     * Plain flag that starts false and changes only through setForeground.
     */
    public boolean foreground=false;
    public boolean isForeground(){
        return foreground;
    }
    /**
     * Listens for general connectivity changes, Wi-Fi enable state and Wi-Fi network state; it is
     * registered on the application, so it lives as long as the process.
     */
    public void registerNetworkReceiver(){
        NetworkChangeReceiver changeReceiver=new NetworkChangeReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(changeReceiver,intentFilter);
    }
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
    /*#################################heart##########################*/
    public final int msgIdle=0;
    /**
     * Posted by onEvent when a true NetworkStateEvent arrives.
     */
    public final int msgConnectivity=1;
    /**
     * msgHeartbeatAlt below has the same value 2, so a message sent with either constant reaches
     * the heartbeat case.
     */
    public final int msgHeartbeat=2;
    public final int msgHeartbeatAlt=2;
    /**
     * Each run queues one heartbeat message at once and schedules itself again 15000 ms later, so
     * after startHeartbeat the first beat is immediate and later ones follow every 15 seconds
     * until stopHeartbeat.
     */
    public Runnable heartbeatTask=new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(msgHeartbeat);
            handler.postDelayed(this,15000);
        }
    };
    @SuppressLint("HandlerLeak")
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only msgHeartbeat has a case; msgConnectivity and msgIdle pass through the switch
            // with no effect.
            switch (msg.what){
                case msgHeartbeat:
                    // Both a stored user and a non-empty token are required; without either this
                    // beat is skipped silently, while heartbeatTask keeps rescheduling itself.
                    if(AppPrefs.getInstance().getUser()==null)
                        return;
                    if(TextUtils.isEmpty(AppPrefs.getInstance().getToken()))
                        return;
                    // userId and token go out as GET query parameters to ApiUrls.heartbeatUrl.
                    GetRequest request=OkGo.get(ApiUrls.heartbeatUrl)
                            .params("userId", AppPrefs.getInstance().getUser().getUserId())
                            .params("token",AppPrefs.getInstance().getToken());
                    // Only failures are acted on, by logging; a successful response body is
                    // ignored.
                    request.execute(new StringCallback() {
                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                        }
                        @Override
                        public void onSuccess(Response<String> response) {
                        }
                        @Override
                        public void onError(Response<String> response) {
                            LogUtil.logError(logTag,"send heart fail");
                        }
                    });
            }
        }
    };
    public void startHeartbeat(){
        // Removing any pending heartbeatTask first keeps at most one repost chain alive, so
        // calling start twice does not double the beat rate.
        stopHeartbeat();
        handler.post(heartbeatTask);
    }
    public void stopHeartbeat(){
        // Removes only the pending heartbeatTask post; a heartbeat message it already queued is
        // still handled.
        handler.removeCallbacks(heartbeatTask);
    }
    public void onSocketDisconnected(){
    }
    /**
     * Receives each NetworkStateEvent once onCreate registers this object with EventBus. False ones
     * do nothing.
     */
    @Subscribe
    public void onEvent(NetworkStateEvent event){
        if(event.isConnected()){
            // handleMessage has no case for msgConnectivity, so this message triggers no request.
            handler.sendEmptyMessage(msgConnectivity);
        }
    }
    /**
     * POST counterpart of the handler's GET heartbeat, run through BaseHttpWork; its two overrides
     * only hand over to the base class.
     */
    public static class HeartbeatPostWork extends BaseHttpWork {
        @Override
        public Request createRequest() throws Exception {
            // Assumes a logged-in user: getUser() is dereferenced without a null check, so with no
            // user this throws, and the throws clause passes that exception to BaseHttpWork.
            return OkGo.post(ApiUrls.heartbeatUrl)
                    .params("userId", AppPrefs.getInstance().getUser().getUserId())
                    .params("token", AppPrefs.getInstance().getToken());
        }

        @Override
        public void onResponse(ApiResponse response) throws Exception {
            super.onResponse(response);
        }

        @Override
        public void onError2(com.fenlatix.livechat.bean.common.Error error) throws Exception {
            super.onError2(error);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logError(logTag,"=============================APP START===============================");
        // appContext has to be set before initCommonRequest, which reads it.
        appContext=getApplicationContext();
        LogUtil.startLogcat(getApplicationContext());
        // Registering here is what makes onEvent receive NetworkStateEvents.
        EventBus.register(this);
        initCommonRequest();

        // The heartbeat sends through OkGo, so initHttp must have run before any startHeartbeat
        // call.
        initHttp();
        initIm();
        initWeChat();
        initTencent();
        initJPush();
        registerNetworkReceiver();
        initGlobals();
        // Crash handling is installed last, so a failure inside the earlier init calls happens
        // before it is in place.
        app.system.CrashHandler.getInstance().init(this);
    }

    public void onTokenRefreshed(){
    }
    public void onUserChanged(){

    }
    /** Called by HomeActivity once a user is logged in: starts the heartbeat. */
    public void onLogin(){
        startHeartbeat();
    }

    /** Called on logout: clears the login flag and ends the session. */
    public void onLogout(){
        // The flag is cleared first, so it already reads false while heartbeats stop and IM logs
        // out.
        AppConfig.loggedIn = false;
        clearSession();
    }

    /** Ends the session: heartbeats stop and the IM user logs out. */
    public void clearSession(){
        stopHeartbeat();
        // With a null callback, the outcome of the IM logout is not observed here.
        TIMManager.getInstance().logout(null);
    }

    static{//init refresh components
        // Runs once when the class loads, before any SmartRefreshLayout is built, so every layout
        // without its own header or footer gets these defaults.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                // The first id is the primary background colour and the second the accent colour
                // used for the header text.
                layout.setPrimaryColorsId(R.color.white,R.color.refresh_header_txt);
                return new com.scwang.smartrefresh.layout.header.ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                // setDrawableSize returns the footer itself, so the call can be returned directly.
                return new com.scwang.smartrefresh.layout.footer.ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
}
