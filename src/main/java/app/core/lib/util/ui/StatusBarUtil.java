package app.core.lib.util.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring.
 */
public class StatusBarUtil {

    /**
     * Colours the status bar; alpha 0-255 darkens the colour (0 = the colour as given).
     */
    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        float a = 1 - alpha / 255f;
        int shaded = Color.rgb((int) (Color.red(color) * a + 0.5), (int) (Color.green(color) * a + 0.5),
                (int) (Color.blue(color) * a + 0.5));
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(shaded);
    }
}
