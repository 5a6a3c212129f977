/*
 * Holds one backend server per JVM along with the steps every UI test shares. reset clears the
 * app's static singletons and stray event-bus subscribers. launch opens LoginTypeActivity with the
 * permissions it asks for already granted. login drives the phone login screen up to the
 * HomeActivity it starts. waitUntil is how tests wait: it idles the main looper in a loop so that
 * callbacks posted from network threads run. The livechat.api and livechat.socket properties
 * choose the ports and, once the server is up, carry its addresses to the app.
 */
package com.fenlatix.livechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenlatix.livechat.activity.HomeActivity;
import com.fenlatix.livechat.activity.LoginActivity;
import com.fenlatix.livechat.activity.LoginTypeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in once per test JVM on free loopback ports and points the app at it. */
public final class TestSupport {
    private static BackendServer server;

    private TestSupport() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server; ports come from the
     * properties when set and are 0 otherwise.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = BackendServer.start(port(System.getProperty("livechat.api")), port(System.getProperty("livechat.socket")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // The properties are rewritten with the ports the server reports, so a requested 0
            // becomes the actual port.
            System.setProperty("livechat.api", "http://127.0.0.1:" + server.port());
            System.setProperty("livechat.socket", "127.0.0.1:" + server.socketPort());
        }
        return server;
    }

    private static int port(String setting) {
        return setting == null ? 0 : Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
    }

    /** A new process: the app's static state from an earlier test is dropped. */
    public static void reset() {
        // Clears the app's static state, which would otherwise survive into the next test's
        // Application because it lives in the JVM.
        app.config.AppPrefs.instance = null;
        app.config.AppConfig.initialized = false;
        app.config.AppConfig.loggedIn = false;
        app.config.AppConfig.pendingCallJson = null;
        app.config.AppConfig.pendingChatUser = null;
        app.base.AppManager.activityStack = null;
        // Logs out an IM user left over from an earlier test, if there is one.
        if (com.tencent.imsdk.TIMManager.getInstance().getLoginUser() != null) {
            com.tencent.imsdk.TIMManager.getInstance().logout(null);
        }
        ShadowToast.reset();
        dropEarlierApps();
    }

    /**
     * The event bus lives as long as the test JVM: screens of an earlier test's app (another
     * Application) that were never destroyed are unregistered, as that app's process is gone.
     */
    private static void dropEarlierApps() {
        try {
            org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();
            // typesBySubscriber is a private EventBus map, read by reflection, whose keys are all
            // currently registered subscribers.
            java.lang.reflect.Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            // Iterates over a copy of the keys, because unregister removes entries from the map
            // being walked.
            for (Object s : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(bus)).keySet())) {
                // The owner is resolved for contexts, dialogs, support fragments and views. Any
                // other subscriber type, or a fragment with no context, gives null and stays
                // registered.
                Context owner = s instanceof Context ? (Context) s : s instanceof android.app.Dialog ? ((android.app.Dialog) s).getContext()
                        : s instanceof android.support.v4.app.Fragment ? ((android.support.v4.app.Fragment) s).getContext()
                        : s instanceof View ? ((View) s).getContext() : null;
                // Application contexts are compared by identity with the current Application.
                if (owner != null && owner.getApplicationContext() != app) bus.unregister(s);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000; // generous: the backend answers slowly on a loaded machine
        while (System.currentTimeMillis() < end) {
            // Each round runs everything queued on the main looper, then checks the condition,
            // then sleeps 20 ms.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // fail throws AssertionError, so a timeout ends the test rather than returning.
        fail("condition not met in time");
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity start and checks its class. */
    public static Intent waitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda pass out the intent it took. Each nextStarted call
        // removes that intent from Robolectric's queue, so it is not seen again.
        waitUntil(() -> (found[0] = nextStarted()) != null);
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** Types into an EditText of the activity. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        // performClick runs the view's click listener directly, without any touch events.
        View v = a.findViewById(id);
        v.performClick();
    }

    /** A finger's tap near the view's top left corner (down, then up on the same spot). */
    public static void tap(View v) {
        // ACTION_DOWN at time 0 and ACTION_UP at 50 ms, both at (5,5) in view coordinates, then
        // the looper is idled so that posted click handlers run.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What Glide was last asked to show in the view (its request's model: a URL or file path). */
    public static Object shownImage(ImageView v) {
        try {
            // Reads the private "model" field of the request object kept in the view's tag.
            java.lang.reflect.Field model = v.getTag().getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(v.getTag());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app as its users do: the manifest's launcher activity, LoginTypeActivity. */
    public static LoginTypeActivity launch() {
        server();
        // reset comes after server() so that the app reads fresh state with the properties already
        // pointing at the server.
        reset();
        // the user grants what the launcher asks for
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE);
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(LoginTypeActivity.class).setup().get();
    }

    /** Opens the phone login screen from the launcher's phone button. */
    public static LoginActivity openPhoneLogin() {
        LoginTypeActivity launcher = launch();
        // A stored token means the launcher signs in on its own. The loop drains every queued
        // start, so waitStarted below sees only the start made by the phone button.
        if (!app.config.AppPrefs.getInstance().getToken().isEmpty()) {
            // the session stored by an earlier login signs in by itself first: its Home start is dropped
            waitUntil(() -> launcher.isFinishing() || lastToast() != null);
            while (nextStarted() != null) ;
        }
        click(launcher, R.id.phone_btn);
        // Robolectric records the start without creating the activity, so the recorded intent is
        // built into a real LoginActivity here.
        return Robolectric.buildActivity(LoginActivity.class, waitStarted(LoginActivity.class)).setup().get();
    }

    /** Logs in through LoginActivity as the app does and opens the HomeActivity it starts. */
    public static ActivityController<HomeActivity> login(String phone, String password) {
        return login(openPhoneLogin(), phone, password);
    }

    /** Logs in on an open phone login screen and opens the HomeActivity it starts. */
    public static ActivityController<HomeActivity> login(LoginActivity login, String phone, String password) {
        type(login, R.id.account_txt, phone);
        type(login, R.id.pwd_txt, password);
        click(login, R.id.login_btn);
        Intent home = waitStarted(HomeActivity.class);
        // The controller is returned after setup so that tests can drive the rest of the lifecycle
        // themselves.
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }
}
