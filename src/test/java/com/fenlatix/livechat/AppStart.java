/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER matches in the app's
 * own package, then builds it through its full lifecycle and lets the main looper run. It then
 * prints the visible view tree to stdout and renders the screen to target/start.png. A dialog
 * still showing on top is printed too, and drawn centred over a dimmed copy of the screen.
 */
package com.fenlatix.livechat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in, lets Robolectric create the Application from
 * the manifest, launches the manifest's LAUNCHER activity, prints what the screen shows and saves a PNG.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Calling server() here starts it before the activity makes its first request.
        System.out.println("backend stand-in at " + "http://127.0.0.1:" + TestSupport.server().port());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; with no match an IndexOutOfBoundsException ends the run.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The intent handed to the activity names the resolved component, as a launcher's intent
        // would.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // The condition is true at once, so each waitUntil call only idles the main looper once.
        // The sleep between them gives background network answers time to post their callbacks.
        TestSupport.waitUntil(() -> true);
        Thread.sleep(500);
        TestSupport.waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + type.getName());
        print(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed and drawn.
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("dialog on top: " + dialog.getClass().getName());
            print(dialogRoot, "  ");
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            // Black at alpha 120 of 255 dims the screen beneath the dialog.
            canvas.drawARGB(120, 0, 0, 0);
            // Centres the dialog: a 480-wide screen with a 320-wide dialog shifts it 80 to the
            // right.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
    }

    private static void print(View v, String indent) {
        // Hidden and gone views are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A line is printed only for views with an id or with non-empty text, but the children of
        // every visible group are still visited, so the indent follows tree depth.
        if (!id.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
