// Stand-in for TUIKit's com.tencent.qcloud.tim.uikit.TUIKit: sets up the IM SDK stand-in and hands its events (new messages, userSig expiry) to the app's IMEventListener; conversation lists are refreshed too.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.List;

public class TUIKit {
    private static Context appContext;
    private static TUIKitConfigs configs;
    private static IMEventListener imEventListener;
    private static final TIMMessageListener relay = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            if (imEventListener != null) imEventListener.onNewMessages(msgs);
            return false;
        }
    };

    public static void init(Context context, int sdkAppId, TUIKitConfigs configs) {
        appContext = context.getApplicationContext();
        TUIKit.configs = configs;
        // The sdkAppId argument is not used in this stub; TUIKit builds a TIMSdkConfig from it
        // when configs holds none.
        TIMManager.getInstance().init(appContext, configs.getSdkConfig());
        TIMManager.getInstance().setUserConfig(new TIMUserConfig()
                .setUserStatusListener(new TIMUserStatusListener() {
                    @Override
                    public void onForceOffline() {
                        if (imEventListener != null) imEventListener.onForceOffline();
                    }

                    @Override
                    public void onUserSigExpired() {
                        if (imEventListener != null) imEventListener.onUserSigExpired();
                    }
                })
                .setRefreshListener(ConversationManagerKit.getInstance()));
        TIMManager.getInstance().addMessageListener(relay);
        TIMManager.getInstance().addMessageListener(ConversationManagerKit.getInstance());
    }

    public static TUIKitConfigs getConfigs() {
        if (configs == null) configs = new TUIKitConfigs();
        return configs;
    }

    public static void setIMEventListener(IMEventListener listener) {
        imEventListener = listener;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
