package app.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The app's one event bus: static calls on org.greenrobot's default bus. Registering twice and
 * unregistering an object that was never registered are both allowed.
 */
public class EventBus {

    private static final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EventBus.post(msg.obj);
        }
    };

    public static void register(Object subscriber) {
        if (!bus().isRegistered(subscriber)) {
            bus().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (bus().isRegistered(subscriber)) {
            bus().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        bus().post(event);
    }

    /**
     * Posts the event from the main thread after delayMillis; what is the message code it is queued
     * under.
     */
    public static void postDelayed(Object event, int what, long delayMillis) {
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(what, event), delayMillis);
    }

    private static org.greenrobot.eventbus.EventBus bus() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
