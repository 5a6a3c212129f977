package app.config;

import android.app.Activity;

import app.base.AppManager;

/**
 * Back on a root screen: closeAll finishes every screen; otherwise the task goes to the back
 * and keeps running (calls and messages still arrive).
 */
public class ExitHelper {

    public static void handleBackPress(Activity activity, boolean closeAll) {
        if (closeAll) {
            AppManager.getInstance().finishAllActivity();
            activity.finish();
        } else {
            activity.moveTaskToBack(true);
        }
    }
}
