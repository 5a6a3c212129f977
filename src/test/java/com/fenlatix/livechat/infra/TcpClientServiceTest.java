/*
 * Runs the socket client service against the test server. After login, the app's active port is
 * the server's socket port. The service connects, a sent frame and later the heartbeat each get an
 * answer, and release or destroy closes the link. AppConfig.noResponseCount is the shared signal:
 * the test sets it to 1 and waits for the service to clear it when a reply arrives.
 */
package com.fenlatix.livechat.infra;

import android.os.Looper;

import com.fenlatix.livechat.TestSupport;
import com.fenlatix.livechat.socket.service.TcpClientService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.base.JsonResult;
import app.config.AppConfig;

import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TcpClientServiceTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void serviceConnectsToTheSettingsSocketExchangesFramesBeatsAndReportsDisconnect() throws Exception {
        TestSupport.login("13800000003", "123456");
        // Login has pointed the client at the test server's socket port.
        assertEquals(TestSupport.server().socketPort(), AppConfig.activePort);
        // the host starts the service
        TcpClientService s = Robolectric.buildService(TcpClientService.class).create().get();
        waitUntil(s::isConnected);

        // Set to 1 so that a reply resetting it to 0 can be seen.
        AppConfig.noResponseCount = 1;
        assertTrue(s.sendMessage(new JsonResult("hi", 7)));
        waitUntil(() -> AppConfig.noResponseCount == 0);

        // nothing else is sent: the next answer is the server's echo of the 15 s heartbeat
        AppConfig.noResponseCount = 1;
        long start = System.currentTimeMillis();
        // Polls for up to 20 seconds and runs main-looper tasks every 50 ms so the heartbeat timer
        // can fire. The reply must come after more than 10 seconds, which shows it answers the
        // timed heartbeat.
        while (AppConfig.noResponseCount != 0 && System.currentTimeMillis() - start < 20000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, AppConfig.noResponseCount);
        assertTrue(System.currentTimeMillis() - start > 10000);

        // Set to true first so the wait can see release turn it false.
        AppConfig.socketConnected = true;
        s.release();
        waitUntil(() -> !AppConfig.socketConnected);
        assertFalse(s.isConnected());
    }

    @Test
    public void destroyedServiceClosesItsConnection() {
        ServiceController<TcpClientService> service = Robolectric.buildService(TcpClientService.class).create();
        waitUntil(service.get()::isConnected);
        // Destroying the service must close the connection it opened on create.
        service.destroy();
        waitUntil(() -> !service.get().isConnected());
    }
}
