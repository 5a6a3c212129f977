/*
 * Checks the app's handling of an uncaught exception. A thread that dies writes one crash log,
 * named by its timestamp, into the configured directory. A dialog with the stack trace is then
 * shown from the handler's own looper thread. Because that dialog's buttons end the process, the
 * test dismisses it on its own thread and quits that looper instead.
 */
package com.fenlatix.livechat.infra;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.fenlatix.livechat.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.config.AppConfig;
import app.system.CrashHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @BeforeClass
    public static void server() {
        // Starts the test server once for the whole class, before any test launches the app.
        TestSupport.server();
    }

    @Test
    public void uncaughtExceptionWritesTheCrashLogAndShowsItsDialog() throws Exception {
        TestSupport.launch();
        // Remembers the dialog shown before the crash, so the wait can tell the crash dialog apart
        // from it.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        t.start();
        // The log is checked right after join, so it must be written before the dying thread ends.
        t.join();

        File[] logs = new File(AppConfig.crashLogDir).listFiles();
        // The directory must hold exactly one file, this crash's log.
        assertEquals(1, logs.length);
        // The name has the same year-and-five-fields shape that formatFileTimestamp yields, for
        // example crash_log_2024_01_02_03_04_05.txt.
        assertTrue(logs[0].getName().matches("crash_log_\\d{4}(_\\d\\d){5}\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName=1.0.0") && log.contains("IllegalStateException: boom"));

        // the dialog is built on the handler's own thread
        for (int i = 0; i < 600 && !(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(100);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("java.lang.IllegalStateException: boom\n"));

        // its buttons end the process: close it on its own thread and end that thread instead
        Looper dialogLooper = ShadowLooper.getAllLoopers().stream().filter(l -> Arrays.stream(l.getThread().getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(CrashHandler.class.getName()))).findFirst().get();
        Thread dialogThread = dialogLooper.getThread();
        new Handler(dialogLooper).post(() -> {
            d.dismiss();
            Looper.myLooper().quitSafely();
        });
        // Gives the thread up to 5 seconds to end once its looper has quit.
        dialogThread.join(5000);
        assertFalse(dialogThread.isAlive() || d.isShowing());
    }
}
