/*
 * Shows short toasts from text or a string resource, with one long form. Every method ends in one
 * of the four showToast overloads or in showLongToast. The many other names are aliases that pass
 * their arguments through unchanged. Forms without a context use the application context from
 * app().
 */
package app.image;

import android.content.Context;
import android.widget.Toast;

import com.fenlatix.livechat.application.BaseApplication;

/**
 * Short toasts (long only in showLongToast). Forms without a Context use the application.
 */
public class ToastUtils {

    /**
     * The application context lets the no-context forms work without an activity at hand.
     */
    private static Context app() {
        return BaseApplication.getAppContext();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // resId is resolved as a string resource by Toast.makeText.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        showToast(app(), msg);
    }

    public static void showToast(int resId) {
        showToast(app(), resId);
    }

    public static void showLongToast(Context context, int resId) {
        // The only long toast in this class.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(String msg) {
        showToast(msg);
    }

    public static void show(int resId) {
        showToast(resId);
    }

    /**
     * Forwards to showToast unchanged.
     */
    public static void showText(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showText(String msg) {
        showToast(msg);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showRes(int resId) {
        showToast(resId);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShort(int resId) {
        showToast(resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showResultToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * resId must be a string resource, as in every int form here.
     */
    public static void showMessageRes(int resId) {
        showToast(resId);
    }

    public static void showResource(int resId) {
        showToast(resId);
    }

    /**
     * Shown as an ordinary short toast, with no separate error styling.
     */
    public static void showError(String msg) {
        showToast(msg);
    }

    public static void showAppText(String msg) {
        showToast(msg);
    }

    /**
     * Resource form of showAppText, also shown through the application context.
     */
    public static void showAppRes(int resId) {
        showToast(resId);
    }
}
