/*
 * An eagerly created singleton. It holds the Application given to init() strongly and the activity
 * given to register() only weakly. getActivity() therefore returns null before any register() or
 * once that activity has been collected. Each register() replaces the previous activity.
 */
package cn.jj.module;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Keeps the application and the activity now in front for the game's modules.
 */
public class ModuleManager {

    private static final ModuleManager sInstance = new ModuleManager();

    private Application mApplication = null;
    private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);

    public static ModuleManager getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public void register(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public Application getApplication() {
        return mApplication;
    }

    public Activity getActivity() {
        return mActivity.get();
    }
}
