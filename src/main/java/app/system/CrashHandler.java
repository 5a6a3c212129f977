/*
 * Installs a singleton as the process-wide uncaught exception handler. On a crash it logs the
 * error, writes device details and the stack trace to a file, then shows a non-cancelable dialog
 * on the top activity. init must be called with a Context before any crash, because that context
 * is used for package info, toasts and the restart alarm. Each crash adds version and Build fields
 * to the shared deviceInfo map before the file is written. Both dialog buttons end in
 * AppManager.exit, and one of them schedules a relaunch of HomeActivity first.
 */
package app.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.fenlatix.livechat.activity.HomeActivity;

import app.base.AppManager;
import app.config.AppConfig;
import app.image.ToastUtils;
import app.util.LogUtil;
import app.util.StringUtils;
import app.util.TimeFormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public final String TAG = "CrashHandler";
    /**
     * The handler installed before init. It receives a crash only when handleException returns
     * false, which happens only for a null throwable.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler instance = new CrashHandler();

    public Context context;
    public Map<String, String> deviceInfo = new HashMap<String, String>();

    public CrashHandler()
    {

    }

    public static CrashHandler getInstance()
    {
        return instance;
    }

    public void init(Context context)
    {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        if (!handleException(ex) && defaultHandler != null)
        {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns true for any non-null throwable, even when the log file could not be written, so the
     * previous handler is skipped. The dialog is built on a new thread that prepares its own
     * Looper and then loops, which keeps that thread running while the dialog is up.
     */
    private boolean handleException(final Throwable ex)
    {
        if (ex == null)
        {
            return false;
        }

        LogUtil.logError(TAG, ex.toString());

        collectDeviceInfo(context);
        saveCrashLog(ex);

        new Thread(new Runnable()
        {
            public void run()
            {
                Looper.prepare();
                // With no activity on top there is nothing to attach the dialog to, so the app
                // exits at once and nothing is shown.
                if (AppManager.getInstance().getTopActivity() == null)
                {

                    AppManager.getInstance().exit();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getInstance().getTopActivity());
                builder.setTitle("");
                builder.setCancelable(false);
                // The dialog text is ex.toString() followed by one line per stack frame, and each
                // frame is also logged; causes are not included here, unlike in the saved file.
                String errmsg = ex.toString() + "\n";
                for (StackTraceElement elem : ex.getStackTrace())
                {
                    LogUtil.logError("CrashHandlerCrashHandler", elem.toString());
                    errmsg += elem.toString() + "\n";
                }

                builder.setMessage(errmsg);

                builder.setPositiveButton("关闭应用", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AppManager.getInstance().exit();
                    }
                });

                // This button calls restartApp, which schedules a relaunch before exiting.
                builder.setNegativeButton("上传LOG", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        CrashHandler.this.restartApp();
                    }
                });
                builder.create().show();
                Looper.loop();
            }
        }).start();

        return true;
    }

    /**
     * Sets a one-shot RTC alarm 500 ms from now that starts HomeActivity in a new task with the
     * boolean extra crash set to true, then exits the app. An RTC alarm does not wake a sleeping
     * device, so the relaunch waits until it wakes.
     */
    private void restartApp()
    {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent restartIntent = new Intent(context, HomeActivity.class);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        restartIntent.putExtra("crash", true);

        PendingIntent restartPendingIntent = PendingIntent.getActivity(context, 0, restartIntent, PendingIntent.FLAG_ONE_SHOT);

        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, restartPendingIntent);

        AppManager.getInstance().exit();
    }

    /**
     * Writes each deviceInfo entry as key=value, one per line in HashMap order, then the stack
     * trace of ex and of each cause down the chain. The file name is crash_log_ plus a formatted
     * timestamp plus .txt, joined to AppConfig.crashLogDir by plain concatenation, so that setting
     * must end with a separator. Returns the full path, or an empty string when the directory
     * setting is empty or the write throws.
     */
    private String saveCrashLog(Throwable ex)
    {

        StringBuffer stringBuffer = new StringBuffer();

        for (Map.Entry<String, String> entry : deviceInfo.entrySet())
        {
            stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter errWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errWriter);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        while (cause != null)
        {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();

        stringBuffer.append(errWriter.toString());
        String fullFileName = "";

        try
        {
            long timestamp = System.currentTimeMillis();
            String fileName = "crash_log_" + TimeFormatUtil.formatFileTimestamp(timestamp) + ".txt";
            String path = AppConfig.crashLogDir;
            // An empty directory setting shows a toast and skips writing altogether.
            if (StringUtils.isEmpty(path))
            {
                ToastUtils.show(context, "log");
                return "";
            }
            else
            {
                File dir = new File(path);
                if (!dir.exists())
                {
                    dir.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(stringBuffer.toString().getBytes());
                fos.close();

                fullFileName = path + fileName;
            }

        }
        catch (Exception e)
        {
            LogUtil.logError(TAG, "an error occured while writing file...>>" + e.getMessage());
        }

        return fullFileName;
    }

    /**
     * Adds versionName, or the text "null" when it is absent, and versionCode from the package. It
     * then adds every declared field of Build by reflection, keyed by field name, so a later crash
     * overwrites the same keys instead of growing the map. A field whose value is null makes
     * toString throw, so that field is logged and skipped and the loop goes on.
     */
    public void collectDeviceInfo(Context context)
    {
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null)
            {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.logError(TAG, "an error occured when collect package info>>" + e.getMessage());
        }

        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields)
        {
            try
            {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogUtil.logError(TAG, field.getName() + " : " + field.get(null));
            }
            catch (Exception e)
            {
                LogUtil.logError(TAG, "an error occured when collect crash info>>" + e.getMessage());
            }
        }
    }
}
