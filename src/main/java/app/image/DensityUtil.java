/*
 * Reads the screen's display metrics and converts dp and sp values to whole pixels. Every
 * conversion uses the current resources' density, and dp2px is the single implementation behind
 * its aliases.
 */
package app.image;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp/sp to pixel conversion (dp2px, dpToPx, dip2px and dp are the same).
 */
public class DensityUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp results change when that setting
        // changes.
        return (int) (sp * getDisplayMetrics(context).scaledDensity + 0.5f);
    }
}
