package cn.jj.router;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity now in front, from which the game's routes start.
 */
public class RouterManager {

    private static final RouterManager sInstance = new RouterManager();

    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

    public static RouterManager getInstance() {
        return sInstance;
    }

    public void register(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return mActivity.get();
    }
}
