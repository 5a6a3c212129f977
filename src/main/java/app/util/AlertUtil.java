/*
 * Plays the incoming-call alert and the shorter message alert, and lets an activity show over the
 * lock screen. The vibrator and call ringtone are cached in static fields on first use and shared
 * by every call. The alerting flag makes startAlerts do nothing until stopAlerts clears it. Each
 * alert checks the user's on/off settings in AppPrefs when it starts.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import app.config.AppPrefs;

/**
 * 警报提示工具
 */

public class AlertUtil {
    public static Ringtone ringtone;
    public static Vibrator vibrator;
    public static boolean alerting;

    public static void stopAlerts() {
        if (vibrator != null) vibrator.cancel();
        if (ringtone != null) ringtone.stop();
        // Clearing the flag lets the next startAlerts play again.
        alerting = false;
    }

    public static void startAlerts(Context context) {
        if (alerting) return;

        if (vibrator == null) vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (ringtone == null) ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

        // Wait 100 ms, buzz 10 ms, wait 100 ms, buzz 1000 ms; repeat index 0 loops the pattern
        // until stopAlerts cancels it.
        if (AppPrefs.getInstance().getCallVibration()) vibrator.vibrate(new long[]{ 100, 10, 100, 1000 }, 0);
        // getRingtone answers null when there is no playable default ringtone
        if (AppPrefs.getInstance().getCallRingtones() && ringtone != null) ringtone.play();

        alerting = true;
    }

    public static void startAlarm(Context context) {
        if (vibrator == null) vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The notification sound is its own, so the call ringtone kept in ringtone stays the call's.
        Ringtone alarm = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // One 200 ms buzz with no repeat; no flag guards this method, so each call plays again.
        if (AppPrefs.getInstance().getMsgVibration()) vibrator.vibrate(200);
        if (AppPrefs.getInstance().getMsgRingtones() && alarm != null) alarm.play();
    }

    public static void showOnLockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        // API 28 and later use the activity method; older releases take the window flag instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) activity.setShowWhenLocked(true);
        else activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        activity.getWindow().setAttributes(params);
    }
}
