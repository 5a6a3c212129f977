// Stand-in for JPush's cn.jpush.android.api.JPushInterface: no push server; the alias is kept in SharedPreferences and each
// alias operation's result is broadcast to the app's JPushMessageReceiver (action cn.jpush.android.intent.RECEIVE_MESSAGE).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    private static final String PREFS = "jpush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) android.util.Log.d("JPush", "init " + context.getPackageName());
    }

    /**
     * Unlike JPush, which registers aliases with its push server and reports later, this replies
     * at once; null or empty aliases are not stored and get a nonzero error.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        int error = alias == null || alias.isEmpty() ? 6001 : 0;
        if (error == 0) context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        sendResult(context, alias, sequence, error);
    }

    public static void deleteAlias(Context context, int sequence) {
        String alias = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("alias", null);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("alias").apply();
        sendResult(context, alias, sequence, 0);
    }

    private static void sendResult(Context context, String alias, int sequence, int error) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("alias", alias).putExtra("sequence", sequence).putExtra("errorCode", error);
        context.sendBroadcast(intent);
    }
}
