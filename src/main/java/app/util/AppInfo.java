/*
 * Reads versionName and versionCode from the package info of the context's own package through a
 * shared singleton; lookup failures are logged and give an empty name or code 0.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's version from its package info.
 */
public class AppInfo {

    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looked up anew on each call with flags 0, so nothing is cached between the two getters.
     */
    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.logError("AppInfo", "no package info: " + e);
            return null;
        }
    }
}
