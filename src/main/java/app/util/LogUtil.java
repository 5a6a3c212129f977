/*
 * Sends messages to Logcat at error level and, once startLogcat has chosen a file, appends each
 * one with a timestamp to that file. startLogcat or onPermissionsResult must run first; until then
 * writeFile returns at once.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Logging helper. After startLogcat the lines also go to a log file in the app's files.
 */
public class LogUtil {

    public static final String TAG = "livechat";

    /**
     * Shared by all threads; stays null until a log directory exists or can be made.
     */
    private static File logFile;

    public static void logError(String msg) {
        logError(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        // String.valueOf lets a null message log as "null" instead of throwing.
        Log.e(tag, String.valueOf(msg));
        writeFile(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        logError(tag, msg);
    }

    /**
     * Starts keeping a copy of the log in files/log/log.txt (external files dir when there is one).
     */
    public static void startLogcat(Context context) {
        File dir = context.getExternalFilesDir("log");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        // If the directory can neither be found nor made, logFile keeps whatever it held before.
        if (dir.exists() || dir.mkdirs()) {
            logFile = new File(dir, "log.txt");
        }
    }

    /**
     * Called with the granted permissions: once storage may be written, the log file is started.
     */
    public static void onPermissionsResult(Context context, List<String> granted) {
        if (granted != null && granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startLogcat(context);
        }
    }

    /**
     * Synchronized so lines from different threads are appended one whole line at a time; each
     * call reopens the file in append mode and drops any write error.
     */
    private static synchronized void writeFile(String tag, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
        }
    }
}
