package cn.jj.base.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class BarUtil {

    /**
     * Sticky immersive full screen: both bars hidden; a swipe shows them briefly.
     */
    public static void setImmersiveModelBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
