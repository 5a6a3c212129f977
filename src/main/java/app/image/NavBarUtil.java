/*
 * Looks up the system's navigation bar height dimension by name and returns it in pixels.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;

/**
 * Height of the system navigation bar, 0 when the system has none.
 */
public class NavBarUtil {

    public static int getNavBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which makes the result 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
