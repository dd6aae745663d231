package cn.jj.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

/**
 * Hands the engine the context and the assets it reads the game's scripts from.
 */
public class JJHelper {

    public static void init(Activity activity) {
        nativeSetContext(activity, activity.getAssets());
    }

    private static native void nativeSetContext(Context context, AssetManager assetManager);
}
