/*
 * Sets up each process when it starts. Only a process whose name is known and does not end in
 * "remote" loads the native library "game" and counts as the master process. Every process
 * installs the crash handler and sets the JJUtil context and logging, while only the master
 * process logs version data, starts the timer and initializes ModuleManager. The timer fires every
 * 300 ms; once Lua has registered a main-loop function through setLuaMainLoopCB, and while
 * JJActivity reports GL rendering paused, each tick queues a call of that function with "0" on the
 * GL thread.
 */
package cn.jj.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jj.base.log.CrashHandler;
import cn.jj.base.log.JJLog;
import cn.jj.base.util.DeviceUtil;
import cn.jj.base.util.JJUtil;
import cn.jj.module.ModuleManager;

import java.util.Iterator;
import java.util.List;

public class JJApplication extends Application {
    private static final String TAG = "JJApplication";

    private static int mLuaFunctionId = -1;
    private Handler timer = new Handler();
    private static boolean m_bIsMasterCreated = false;

    @Override
    public void onCreate() {
        super.onCreate();

        if (!m_bIsMasterCreated) {
            // added for main process
            try {
                int pid = android.os.Process.myPid();
                String processAppName = getAppName(pid);
                Log.i(TAG, "onCreate processAppName=" + processAppName);

                // 主进程
                if (processAppName != null && !"".equals(processAppName) && !processAppName.endsWith("remote")) {
                    Log.i(TAG, "onCreate load");
                    System.loadLibrary("game");
                    m_bIsMasterCreated = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These run in every process, whether or not it loaded the native library.
        listenCrash();
        JJUtil.setContext(this);

        JJLog.init();

        if (m_bIsMasterCreated) {
            // added for main process
            JJLog.i(TAG, "ClientVersion = " + DeviceUtil.getClientVersion() + ", ApkBuildTime = " + DeviceUtil.getApkBuildTime());
            startTimer();
            ModuleManager.getInstance().init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static void setLuaMainLoopCB(int luaFunctionId) {
        mLuaFunctionId = luaFunctionId;
    }

    private void listenCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this.getApplicationContext());
    }

    /**
     * Scans the running processes for the given pid and returns that process's name, or null when
     * no entry matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return processName;
    }

    private Runnable updateTimeElasped = new Runnable() {
        @Override
        public void run() {
            // The tick is rescheduled first, so an early return below still keeps the 300 ms
            // cadence.
            timer.postDelayed(updateTimeElasped, 300);

            // -1 means Lua has not registered a main-loop function yet.
            if (mLuaFunctionId == -1) {
                return;

            }

            // while GL rendering is paused, drive the Lua main loop from here
            if (JJUtil.sGLRenderPause && JJUtil.sActivity != null) {
                JJUtil.sActivity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        JJLog.i(TAG, "Run Call by MainThread");

                        // The call holds the lock on JJUtil.sGLCallSignal, so it cannot overlap
                        // other code that locks the same object.
                        synchronized (JJUtil.sGLCallSignal) {
                            JJLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionId, "0");
                        }
                    }
                });
            }
        }
    };

    private void startTimer() {
        // Removing any pending tick first stops a second call from starting two timer loops at
        // once.
        timer.removeCallbacks(updateTimeElasped);
        timer.postDelayed(updateTimeElasped, 300);
    }

}
