/*
 * Builds and shows high-importance notifications and makes the broadcast PendingIntents they fire
 * on click. showNotification takes a PendingIntent from createVideoClickIntent or
 * createChatClickIntent and posts it under the caller's id. cancelNotification removes that id
 * again.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenlatix.livechat.bean.message.video.VideoMessage;
import com.fenlatix.livechat.listener.JPushCustomReceiver;

/**
 * Status-bar notifications for calls and chats. A click is broadcast to JPushCustomReceiver
 * ("com.ilive.click.notify.video" with call/valid/user, "com.ilive.click.notify.chat" with user).
 */
public class NotificationUtil {

    /**
     * One channel, used for every notification this class posts.
     */
    private static final String CHANNEL_ID = "livechat";

    public static void showNotification(Context context, String title, String content, int id,
                                        PendingIntent clickIntent, boolean ongoing) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        // From API 26 a channel is needed; creating one that already exists keeps its current
        // settings, so repeating the call on every notification does not reset it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "livechat",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to the platform's default icon when the app declares none, since a
        // notification without a small icon is rejected.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(clickIntent)
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // Posting again with the same id replaces the shown notification; autoCancel removes it on
        // click, while ongoing keeps the user from swiping it away.
        manager.notify(id, builder.build());
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * isAnswer true answers the call; false opens a chat with the caller.
     */
    public static PendingIntent createVideoClickIntent(Context context, VideoMessage videoMessage, boolean isAnswer) {
        Intent intent = new Intent("com.ilive.click.notify.video");
        intent.setClass(context, JPushCustomReceiver.class);
        // call carries the whole message as JSON, valid the answer flag, and user the sender as
        // JSON, so the receiver gets both message and sender.
        intent.putExtra("call", videoMessage.toJsonString());
        intent.putExtra("valid", isAnswer);
        intent.putExtra("user", JsonUtil.toJson(videoMessage.getFrom()));
        return broadcast(context, intent);
    }

    public static PendingIntent createChatClickIntent(Context context, String fromUserJson) {
        Intent intent = new Intent("com.ilive.click.notify.chat");
        intent.setClass(context, JPushCustomReceiver.class);
        intent.putExtra("user", fromUserJson);
        return broadcast(context, intent);
    }

    private static PendingIntent broadcast(Context context, Intent intent) {
        // System.nanoTime gives each call its own request code; with a shared code,
        // FLAG_UPDATE_CURRENT would overwrite the extras of intents held by earlier notifications,
        // because intent matching ignores extras.
        return PendingIntent.getBroadcast(context, (int) System.nanoTime(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
