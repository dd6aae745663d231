/*
 * Reads the display's physical height in pixels, which, unlike getMetrics, is not reduced by the
 * system bars.
 */
package cn.jj.base.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ExtraDimenUtil {

    /** The display's real height, status and navigation bars included. */
    public static int getFullScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the current orientation, so in landscape this is the shorter
        // side.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
