/*
 * Starts CallActivity for a video call, passing the call as JSON and whether the camera is on.
 * Both public entry points lead to open, which falls back to the application context and adds a
 * new-task flag when the caller is not an activity. A single shared instance is reached through
 * getInstance.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenlatix.livechat.activity.CallActivity;
import com.fenlatix.livechat.application.BaseApplication;
import com.fenlatix.livechat.bean.message.video.CallVideoMessage;

import app.config.AppConfig;

/**
 * Opens the call screen (CallActivity, extra "call" = the call message JSON, "face" = the camera on).
 */
public class LiveCallHelper {

    private static final LiveCallHelper instance = new LiveCallHelper();

    public static LiveCallHelper getInstance() {
        return instance;
    }

    public void startCallActivity(Context context, CallVideoMessage message) {
        // The camera is on by default.
        startCallActivity(context, message, true);
    }

    /** An outgoing call with the caller's choice of showing the face (camera on in a video call). */
    public void startCallActivity(Context context, CallVideoMessage message, boolean face) {
        open(context, message.toJsonString(), face);
    }

    /**
     * Also used for a call waiting in AppConfig.pendingCallJson, which is cleared here so it opens
     * once. Without an activity the call opens in a new task.
     */
    public void startCallActivityWithJson(Activity activity, String json) {
        // Cleared before opening, so the pending call is dropped even if starting the activity
        // throws.
        AppConfig.pendingCallJson = null;
        open(activity, json, true);
    }

    private void open(Context context, String json, boolean face) {
        // A null context falls back to the application context, which then takes the new-task path
        // below.
        if (context == null) {
            context = BaseApplication.getAppContext();
        }
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("call", json);
        intent.putExtra("face", face);
        if (!(context instanceof Activity)) {
            // Android requires this flag to start an activity from a non-activity context; without
            // it the start fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
