package app.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlatix.livechat.activity.CallActivity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;

import app.config.AppConfig;

/**
 * Opens the call screen (CallActivity, extra "call" = the call message JSON).
 */
public class LiveCallHelper {

    private static final LiveCallHelper instance = new LiveCallHelper();

    public static LiveCallHelper getInstance() {
        return instance;
    }

    public void startCallActivity(Context context, CallVideoMessage message) {
        open(context, message.toJsonString());
    }

    /**
     * Also used for a call waiting in AppConfig.pendingCallJson, which is cleared here so it opens
     * once. Without an activity the call opens in a new task.
     */
    public void startCallActivityWithJson(Activity activity, String json) {
        AppConfig.pendingCallJson = null;
        open(activity, json);
    }

    private void open(Context context, String json) {
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("call", json);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
