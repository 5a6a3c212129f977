package com.fenlatix.livechat.infra;

import android.app.Dialog;
import android.widget.TextView;

import com.fenlatix.livechat.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.config.AppConfig;

import static com.fenlatix.livechat.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @BeforeClass
    public static void server() {
        TestSupport.server();
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogAndShowsItsDialog() throws Exception {
        TestSupport.launch();
        Dialog before = ShadowDialog.getLatestDialog();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        t.join();

        File[] logs = new File(AppConfig.crashLogDir).listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("crash_log_\\d{4}(_\\d\\d){5}\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName=1.0.0") && log.contains("IllegalStateException: boom"));

        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("java.lang.IllegalStateException: boom\n"));
    }
}
